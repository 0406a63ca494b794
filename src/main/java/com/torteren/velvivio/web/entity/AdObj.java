/*
 * Holds one ad entry as plain data: an image string, a wap string and two flags, special and
 * login, each read and written through its own getter and setter.
 */
package com.torteren.velvivio.web.entity;

public class AdObj {
	
	String img;
	String wap;
	boolean is_special;
	boolean is_login;
	
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getWap() {
		return wap;
	}
	public void setWap(String wap) {
		this.wap = wap;
	}
	
	public boolean isIs_special() {
		return is_special;
	}
	public void setIs_special(boolean is_special) {
		this.is_special = is_special;
	}
	public boolean is_login() {
		return is_login;
	}
	public void setIs_login(boolean is_login) {
		this.is_login = is_login;
	}
	
	
	
}
