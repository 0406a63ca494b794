package com.torteren.velvivio.web.entity;

/**
 * A reply to a consult; create_time is in unix seconds.
 */
public class ConsultReplyObj {
	private String content;
	private String create_time;

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}
}
