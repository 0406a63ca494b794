package com.torteren.velvivio.component.http.download;

/**
 * Told by HttpDownload when the download it was given for a list position starts, ends or fails.
 */
public interface DownloadFileManagerObserver {
	void DownloadFileStart(int downloadID);

	void DownloadFileFinish(int downloadID);

	void DownloadFileError(String error, int downloadID);
}
