package com.torteren.velvivio.component.http.download;

/**
 * Told by HttpDownload about the state of the download with the given id.
 */
public interface HttpDownloadObserver {
	void DownloadStart(int id);

	void ProgressDownload(int id, int percentage);

	void DownloadFinish(int id);

	void DownloadError(int id, String error);

	void DownloadCancel(int id);
}
