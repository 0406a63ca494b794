package com.torteren.velvivio.web.entity;

/**
 * An app recommended in the app list (sh/rec_app). link is the apk to download.
 */
public class AppAds {
	private String name;
	private String icon;
	private String description;
	private String link;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}
}
