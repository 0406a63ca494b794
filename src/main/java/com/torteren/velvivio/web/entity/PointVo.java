/*
 * A mutable float point. clone builds a new PointVo with the same x and y.
 */
package com.torteren.velvivio.web.entity;

public class PointVo {

	public  PointVo(float x , float y){
		this.x = x;
		this.y = y;
	}
	public float x=0 , y =0;
	
	@Override
	public PointVo clone(){
		return new PointVo(this.x , this.y);
	}
}
