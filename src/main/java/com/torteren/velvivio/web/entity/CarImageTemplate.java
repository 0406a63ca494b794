package com.torteren.velvivio.web.entity;

import com.velvivio.upload.HttpUploadVo;

/**
 * A photo slot of a car (sh/picture_template). cps_type 1 is a group of up to limit photos of the
 * same cps_code. background is the sample picture. The local path is the upload's file path and
 * link, the photo's url, is the upload's file url.
 */
public class CarImageTemplate extends HttpUploadVo {
	private int id;
	private String title;
	private String cps_code;
	private int cps_type;
	private int limit;
	private String link = "";
	private String background;

	@Override
	public String getFileUrl() {
		return link;
	}

	@Override
	public void setFileUrl(String fileUrl) {
		this.link = fileUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCps_code() {
		return cps_code;
	}

	public void setCps_code(String cps_code) {
		this.cps_code = cps_code;
	}

	public int getCps_type() {
		return cps_type;
	}

	public void setCps_type(int cps_type) {
		this.cps_type = cps_type;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLocalPath() {
		return getFilePath();
	}

	public void setLocalPath(String localPath) {
		setFilePath(localPath);
	}

	public String getBackground() {
		return background;
	}
}
