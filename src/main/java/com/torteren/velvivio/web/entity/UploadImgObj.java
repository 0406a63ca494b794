package com.torteren.velvivio.web.entity;

/**
 * Reply of the avatar/picture upload.
 */
public class UploadImgObj {
	private String url;

	public String getUrl() {
		return url;
	}
}
