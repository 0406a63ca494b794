/*
 * Holds one hot-info record that can only be read. Every field, including the link and image, is a
 * plain string with a getter only.
 */
package com.torteren.velvivio.web.entity;

/**
 * A hot-info article (sh/hot_info/list); pub_user is the author name.
 */
public class Hotspot {
	private String title;
	private String img;
	private String link;
	private String pub_user;
	private String create_time;

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getLink() {
		return link;
	}

	public String getPub_user() {
		return pub_user;
	}

	public String getCreate_time() {
		return create_time;
	}
}
