package com.torteren.velvivio.web.entity;

import java.util.List;

/**
 * The show (晒单) attached to a deal: text, picture urls and share info.
 */
public class ShaidanInfo {
	private String content;
	private List<String> pic_list;
	private ShareInfo share;

	public String getContent() {
		return content;
	}

	public List<String> getPic_list() {
		return pic_list;
	}

	public ShareInfo getShare() {
		return share;
	}
}
