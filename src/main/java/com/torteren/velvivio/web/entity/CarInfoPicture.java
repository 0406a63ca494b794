package com.torteren.velvivio.web.entity;

/**
 * One picture of a car (CarInfo.pictures).
 */
public class CarInfoPicture {
	private String link;

	public String getLink() {
		return link;
	}
}
