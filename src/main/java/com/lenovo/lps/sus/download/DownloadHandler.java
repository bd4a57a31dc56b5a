/*
 * Receives download messages and routes them to the owner's controller and UpdateController: what
 * 1 reports progress, what 2 clears the progress notification and shows the install notification,
 * what 3 passes on a download result flag. Controller notification calls run only when
 * notifications are not blocked and the app is neither silent nor showing a foreground prompt.
 * Every branch requires a non-null controller before forwarding, and other message codes are
 * ignored.
 */
package com.lenovo.lps.sus.download;

import android.os.Handler;
import android.os.Message;

import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.NetworkUtil;
import com.lenovo.lps.sus.control.SusState;
import com.lenovo.lps.sus.control.UpdateController;

class DownloadHandler extends Handler {
	
	final DownloadManager owner;
	
	/**
	 * The no-argument Handler constructor binds to the creating thread's Looper, so instances must
	 * be created on a thread that has one.
	 */
	DownloadHandler(DownloadManager downloader) {
		this.owner = downloader;
	}
	
	@Override
	final public void handleMessage(Message message) {
		if (message != null) {
			switch (message.what) {
			case 1:
				// Bundle getters return 0 for missing numeric keys and null for a missing
				// downloadType.
				int progress = message.getData().getInt("progress");
				Long filesize = message.getData().getLong("filesize");
				Long downloadsize = message.getData().getLong("downloadsize");
				String downloadType = message.getData().getString("downloadType");
				
				// Negative sizes are clamped to zero, for example a filesize of -1 becomes 0.
				if (filesize < 0) {
					filesize = 0L;
				}
				if (downloadsize < 0) {
					downloadsize = 0L;
				}
				
				// the downloaded size must not exceed the file size
				if (downloadsize > filesize) {
					// For example, with filesize 0 after clamping and downloadsize 500,
					// downloadsize becomes 0.
					downloadsize = filesize;
				
				}
				
				if (owner.controller != null && !NetworkUtil.isNotificationBlocked() && !SusState.isSilentMode() && !SusState.isForegroundPrompt()) {
					SUSLogger.Log_D("SUS", "notifyUpdate");
					owner.controller
							.notifyUpdate(progress);
				}
				if (owner.controller != null) {
					UpdateController.onDownloadProgress(
							owner.context, progress, filesize, downloadsize, downloadType);
				}
				break;
			case 2:
				if (owner.controller != null && !NetworkUtil.isNotificationBlocked() && !SusState.isSilentMode() && !SusState.isForegroundPrompt()) {
					owner.controller
							.clearNotification();
				}
				if (owner.controller == null || message == null) {
					break;
				}
				SUSLogger.Log_D("SUS", "installNotification");
				UpdateController.showInstallNotification(message);
				break;
			case 3:
				// message.obj must hold a non-null Boolean here, because the cast and unboxing run
				// before the controller check.
				boolean isMandatory = ((Boolean) message.obj).booleanValue();
				if (owner.controller != null) {
					UpdateController.onDownloadResult(isMandatory);
				}
				break;
			}
		}
	}
}
