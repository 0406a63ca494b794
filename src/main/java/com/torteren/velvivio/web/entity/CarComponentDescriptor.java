package com.torteren.velvivio.web.entity;

import com.velvivio.upload.HttpUploadVo;

/**
 * A checked part of a car with its photo and description (CarInfo.bugs). p_id is the part id and
 * type the part list (0 out, 1 in, 2 bone, 3 control). The photo's local path is the upload's
 * file path, and its url (p_link) is the upload's file url.
 */
public class CarComponentDescriptor extends HttpUploadVo {
	private int p_id;
	private String p_name;
	private String p_link = "";
	private String description;
	private int type;

	@Override
	public String getFileUrl() {
		return p_link;
	}

	@Override
	public void setFileUrl(String fileUrl) {
		this.p_link = fileUrl;
	}

	public int getP_id() {
		return p_id;
	}

	public void setP_id(int p_id) {
		this.p_id = p_id;
	}

	public String getP_name() {
		return p_name;
	}

	public void setP_name(String p_name) {
		this.p_name = p_name;
	}

	public String getP_link() {
		return p_link;
	}

	public void setP_link(String p_link) {
		this.p_link = p_link;
	}

	public String getP_Local() {
		return getFilePath();
	}

	public void setP_Local(String p_Local) {
		setFilePath(p_Local);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
