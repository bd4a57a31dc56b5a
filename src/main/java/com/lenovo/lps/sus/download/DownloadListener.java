package com.lenovo.lps.sus.download;

/**
 * Callbacks of a {@link DownloadThread}, called on that thread.
 */
public interface DownloadListener {
	/** bytesSoFar of fileSize are saved; downloadType is FIRSTDL or CONTINUEDL. */
	void onDownloadProgress(long bytesSoFar, long fileSize, String downloadType);

	/** The download stopped short; cancelled when the client asked it to. */
	void onDownloadFailed(boolean cancelled);

	/** The whole file is at filePath. */
	void onDownloadComplete(String filePath, int failedTimes, long downloadTime, long downloadedSize,
			String downloadType, long resumedFrom);
}
