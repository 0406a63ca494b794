/*
 * Carries one comment as plain fields read and written through getters and setters, with the
 * commenter given both as a full UserInfo and as a separate user_name string.
 */
package com.torteren.velvivio.web.entity;

/**
 * A comment on a biz user; star is 1 to 5 and create_time is in unix seconds.
 */
public class UserCommentObj {
	private String content;
	private String create_time;
	private int star;
	/**
	 * Set independently of user_name; nothing here keeps the two in step.
	 */
	private UserInfo user;
	private String user_name;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
