/*
 * Holds one file's upload record: the local path to send, the URL returned by the server, the
 * current state code, and a failure count. The manager compares that count with
 * UPLOAD_ERROR_MAX_SIZE to choose between a retry and a failed state.
 */
package com.velvivio.upload;

public class HttpUploadVo{

	/**
	 * 缺省状态
	 */
	public static final int UPLOAD_READY = 0;
	/**
	 * 上传中
	 */
	public static final int UPLOAD_PROCESS = 1;
	/**
	 * 上传成功
	 */
	public static final int UPLOAD_SUCCESS = 2;
	/**
	 * 上传失败
	 */
	public static final int UPLOAD_ERROR = 3;
	/**
	 * 上传取消
	 */
	public static final int UPLOAD_CANCEL = 4;
	
	/**
	 * 最大失败次数
	 */
	public static final int UPLOAD_ERROR_MAX_SIZE = 3;
	
	//图片上传失败的次数
	private int mImageErrorSize = 0;
	//上传状态
	private int uploadState = UPLOAD_PROCESS;
	//需要上传本地文件的地址
	protected String mFilePath = "";
	//上传后服务器返回的地址
	protected String mFileUrl = "";

	/**
	 * Starts as an empty string, which startUploadFile rejects.
	 */
	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	public String getFileUrl() {
		return mFileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.mFileUrl = fileUrl;
	}

	public int getImageErrorSize() {
		return mImageErrorSize;
	}

	/**
	 * Unbounded here; only the manager's comparisons decide when the count stops retries.
	 */
	public void addImageErrorSize() {
		mImageErrorSize++;
	}
	
	/**
	 * The only way to lower the count; requeueing through uploadError does not call it.
	 */
	public void setImageErrorSize(int ImageErrorSize){
		mImageErrorSize = ImageErrorSize;
	}

	/**
	 * A new object reports UPLOAD_PROCESS until startUploadFile sets READY.
	 */
	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}
	
}
