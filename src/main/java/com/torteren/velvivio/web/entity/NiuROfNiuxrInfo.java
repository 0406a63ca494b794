package com.torteren.velvivio.web.entity;

/**
 * A biz user that the current niuxr works for (sh/niuxr/biz_list).
 */
public class NiuROfNiuxrInfo extends UserInfo {
	private String shop_name;

	public String getShop_name() {
		return shop_name;
	}
}
