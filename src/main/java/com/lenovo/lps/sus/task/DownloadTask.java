/*
 * Holds the values of one URL download, taking the size as text and parsing it on each read.
 */
package com.lenovo.lps.sus.task;

/**
 * One download the app asks for by URL (DownloadLauncher): the file to save, where from, its size
 * in bytes (the launcher's third value: its only caller hands the file size there), the package
 * it updates and the update server's channel key and package id, and whether to run silently or
 * with a foreground prompt.
 */
public final class DownloadTask {
	final String fileName;
	final String url;
	/**
	 * Kept as the caller's text, parsed by getFileSize.
	 */
	final String fileSize;
	final String packageName;
	final String channelKey;
	final String packageId;
	final boolean silent;
	final boolean foregroundPrompt;

	public DownloadTask(String fileName, String url, String fileSize, String packageName, String channelKey,
			String packageId, boolean silent, boolean foregroundPrompt) {
		this.fileName = fileName;
		this.url = url;
		this.fileSize = fileSize;
		this.packageName = packageName;
		this.channelKey = channelKey;
		this.packageId = packageId;
		this.silent = silent;
		this.foregroundPrompt = foregroundPrompt;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	/** The size in bytes, 0 when it isn't a number. */
	public long getFileSize() {
		// "2048" gives 2048. "2 MB" gives 0, and so does null, because Long.parseLong throws
		// NumberFormatException for null too.
		try {
			return Long.parseLong(fileSize);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isSilent() {
		return silent;
	}

	public boolean isForegroundPrompt() {
		return foregroundPrompt;
	}
}
