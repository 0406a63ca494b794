package com.torteren.velvivio.web.entity;

/**
 * A special service of the config: wap is its document, download (optional) a download link.
 */
public class ExclusiveVo {
	private String title;
	private String description;
	private String img;
	private String wap;
	private String download;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImg() {
		return img;
	}

	public String getWap() {
		return wap;
	}

	public String getDownload() {
		return download;
	}
}
