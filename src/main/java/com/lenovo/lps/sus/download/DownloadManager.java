/*
 * Runs one download on a DownloadThread and turns the thread's callbacks into handler messages.
 * Code 1 carries progress in a Bundle, code 2 the finished file path and code 3 a Boolean cancel
 * flag. startDownloadByNotification must come first, since it creates the handler the callbacks
 * post through. finish() detaches and cancels the thread and drops the controller.
 */
package com.lenovo.lps.sus.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.lenovo.lps.sus.control.SUSUIHandler;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.File;

/**
 * Runs one download into the SDK's download folder on a {@link DownloadThread} and hands its
 * progress and end to a {@link DownloadHandler} on the main thread: the notification of the
 * controller (a {@link SUSUIHandler}) follows the progress.
 */
public final class DownloadManager implements DownloadListener {
	SUSUIHandler controller;
	Context context;
	private DownloadThread thread;
	private DownloadHandler handler;

	/**
	 * Starts fetching url into fileName; false when there is nothing to fetch or no folder to
	 * write to. timeoutLevel (0-4) lengthens the connect timeout by that many seconds.
	 */
	public boolean startDownloadByNotification(int timeoutLevel, Context context, SUSUIHandler controller,
			String fileName, String url, long fileSize) {
		String folder = SUSUtils.getStoragePath();
		// Returns false before any field is touched, so a rejected start keeps the previous
		// context, controller and thread.
		if (url == null || fileName == null || folder == null || !new File(folder).isDirectory()) {
			SUSLogger.Log_E("SUS", "nothing to download to " + folder);
			return false;
		}
		this.context = context;
		this.controller = controller;
		// A new handler each start, so messages from an earlier run are not mixed into the new
		// handler.
		this.handler = new DownloadHandler(this);
		thread = new DownloadThread(context, timeoutLevel, "SUS", url, fileSize, new File(folder), fileName,
				null, this);
		thread.start();
		return true;
	}

	/** Stops the download; its thread reports nothing more. */
	public void finish() {
		if (thread != null) {
			// Detaches first, so a failure report caused by the cancel has no listener to reach.
			thread.detachListener();
			thread.cancel();
			thread = null;
		}
		controller = null;
	}

	@Override
	public void onDownloadProgress(long bytesSoFar, long fileSize, String downloadType) {
		Message message = handler.obtainMessage(1);
		Bundle data = new Bundle();
		// The percent rounds down: 750 of 3000 bytes gives 25. A size of zero or less reports 0
		// instead of dividing by zero.
		data.putInt("progress", fileSize <= 0 ? 0 : (int) (bytesSoFar * 100 / fileSize));
		data.putLong("filesize", fileSize);
		data.putLong("downloadsize", bytesSoFar);
		data.putString("downloadType", downloadType);
		message.setData(data);
		handler.sendMessage(message);
	}

	@Override
	public void onDownloadFailed(boolean cancelled) {
		handler.obtainMessage(3, Boolean.valueOf(cancelled)).sendToTarget();
	}

	@Override
	public void onDownloadComplete(String filePath, int failedTimes, long downloadTime, long downloadedSize,
			String downloadType, long resumedFrom) {
		SUSLogger.Log_D("SUS", "downloaded " + filePath + " (" + downloadType + " from " + resumedFrom + ")");
		handler.obtainMessage(2, filePath).sendToTarget();
	}
}
