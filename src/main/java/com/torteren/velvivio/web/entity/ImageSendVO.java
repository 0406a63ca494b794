package com.torteren.velvivio.web.entity;

/**
 * Reply of the image server. code 0 means success. oriPath is the local file that was sent;
 * it is set by the client, not read from the reply.
 */
public class ImageSendVO {
	private int code;
	private String url;
	private String stub;
	private String oriPath;

	public int getCode() {
		return code;
	}

	public String getUrl() {
		return url;
	}

	public String getStub() {
		return stub;
	}

	public String getOriPath() {
		return oriPath;
	}

	public void setOriPath(String oriPath) {
		this.oriPath = oriPath;
	}
}
