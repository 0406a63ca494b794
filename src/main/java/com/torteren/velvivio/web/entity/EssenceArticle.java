package com.torteren.velvivio.web.entity;

/**
 * An essence article (专题). show_mode is the list mode of its cars: 0, 1 or 2.
 */
public class EssenceArticle {
	private int id;
	private String cover;
	private String title;
	private String remark;
	private String create_time;
	private int show_mode;
	private ShareInfo share;

	public int getId() {
		return id;
	}

	public String getCover() {
		return cover;
	}

	public String getTitle() {
		return title;
	}

	public String getRemark() {
		return remark;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getShow_mode() {
		return show_mode;
	}

	public ShareInfo getShare() {
		return share;
	}
}
