package com.torteren.velvivio.web.entity;

import java.util.List;

/**
 * A special service of the tool page (sh/special_service/list).
 */
public class SpecialServiceObj extends ExclusiveVo {
	private String search;
	private boolean is_login;
	private List<String> buy_info;

	public String getSearch() {
		return search;
	}

	public boolean isIs_login() {
		return is_login;
	}

	public List<String> getBuy_info() {
		return buy_info;
	}
}
