package com.torteren.velvivio.web.entity;

/**
 * The inspector who checked a car.
 */
public class Inspector {
	private String name;
	private String avatar;

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
}
