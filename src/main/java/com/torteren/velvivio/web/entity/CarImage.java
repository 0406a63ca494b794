package com.torteren.velvivio.web.entity;

import com.velvivio.upload.HttpUploadVo;

/**
 * A document photo (vin, vrc, drl and the save-info photos): the local path is the upload's file
 * path and the image url the upload's file url.
 */
public class CarImage extends HttpUploadVo {

	public String getLocalPath() {
		return getFilePath();
	}

	public void setLocalPath(String localPath) {
		setFilePath(localPath);
	}

	public String getImageUrl() {
		return getFileUrl();
	}

	public void setImageUrl(String imageUrl) {
		setFileUrl(imageUrl);
	}
}
