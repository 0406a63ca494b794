package com.torteren.velvivio.web.entity;

/**
 * The niuxr (staff user) assigned to a biz user (UserInfo.niuxr). id 0 means none.
 */
public class NiuxrInfo {
	private int id;
	private String showName;
	private String phone;

	public int getId() {
		return id;
	}

	public String getShowName() {
		return showName;
	}

	public String getPhone() {
		return phone;
	}
}
