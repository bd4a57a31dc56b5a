/*
 * Runs one update from the messages it is handed. A code 4 answer is parsed into a version info
 * and file name, which are kept in fields, and the UI handler shows the prompt. A later code 5
 * reuses those fields to check the folder and start the download. Codes 2 and 3 then hand the file
 * to the app's listener or install it. Each end that doesn't pass control to the UI notifies the
 * controller with a message type and calls UpdateController.finish(). setUi must be called before
 * any message that reaches the UI handler.
 */
package com.lenovo.lps.sus.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.os.StatFs;

import com.lenovo.lps.sus.MsgType;
import com.lenovo.lps.sus.beans.SUSSettings;
import com.lenovo.lps.sus.beans.SUSVerInfo;
import com.lenovo.lps.sus.event.SUSEventType;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.File;
import java.util.Properties;

/**
 * The steps of one update transaction, in the order its messages come: the server's version
 * answer (4), the user's choice to download (5), the "never prompt" setting (6, 8), the finished
 * download (2) and the choice to install it (3).
 */
final class UpdateMessageProcessor {
	/**
	 * Used for the controller's notifications, the installed package info and the install dialog.
	 */
	private final Context context;
	private final boolean byUrl;
	private SUSUIHandler ui;
	/**
	 * Set by a code 4 answer in state UPDATE and read by code 5, so a download needs that answer
	 * first; download() also overwrites it with the name it is given.
	 */
	private String fileName;
	private SUSVerInfo verInfo;

	UpdateMessageProcessor(Context context, boolean byUrl) {
		this.context = context;
		this.byUrl = byUrl;
	}

	void setUi(SUSUIHandler ui) {
		this.ui = ui;
	}

	boolean isByUrl() {
		return byUrl;
	}

	void processMessage(Message message) {
		switch (message.what) {
		// obj is the bare file name. The listener gets it joined to the storage folder (a.apk in
		// /sdcard/x becomes /sdcard/x/a.apk), while the install dialog gets the bare name.
		case 2:
			// the app's listener takes the file; else the user is asked to install it
			if (UpdateController.hasListener()) {
				UpdateController.notify(context, MsgType.SUSMSG_DOWNLOADCOMPLETE,
						SUSUtils.getStoragePath() + "/" + message.obj);
				UpdateController.finish();
			} else {
				ui.showInstallDialog(context, (String) message.obj);
			}
			break;
		case 3:
			UpdateController.installApk(context, (String) message.obj);
			break;
		case 4:
			answer((String) message.obj);
			break;
		case 5:
			download(verInfo.getMyPackageDownloadURL(), fileName, verInfo.getMyPackageSize());
			break;
		case 6:
			SUSSettings.setUserUpdateActionType(((Integer) message.obj).intValue());
			break;
		default:
			// Code 7, the query failure, also lands here and changes nothing. Only code 8 updates
			// the setting: arg1 1 stores obj, and any other arg1 restores the normal action.
			if (message.what == SUSEventType.getEventValue(SUSEventType.SUS_USER_CHANGESETTINGS_EVENT)) {
				SUSSettings.setUserUpdateActionType(message.arg1 == 1 ? ((Integer) message.obj).intValue()
						: SUSSettings.UpdateActionType.UPDATEACTION_NORMAL.ordinal());
			}
			break;
		}
	}

	private void answer(String text) {
		Properties answer = SUSUtils.parseAnswer(text);
		// Text that does not start with SUS- parses to null, so state stays null and the failure
		// notification is sent below.
		String state = answer == null ? null : answer.getProperty("State");
		if ("UPDATE".equals(state)) {
			PackageInfo installed = SUSUtils.getPackageInfo(context);
			fileName = answer.getProperty("FileName");
			// Without installed package info both current version fields are empty strings, and a
			// missing Size key becomes 0.
			verInfo = new SUSVerInfo(installed == null ? "" : String.valueOf(installed.versionCode),
					installed == null ? "" : installed.versionName, answer.getProperty("VerCode"),
					answer.getProperty("VerName"), answer.getProperty("DownloadURL"),
					Long.valueOf(answer.getProperty("Size", "0")), answer.getProperty("Description"));
			// Returns without finish(), because the transaction goes on when the user answers the
			// prompt.
			ui.showUpdatePromptDialog(verInfo, SUSSettings.getUserUpdateActionType());
			return;
		}
		if ("LATEST".equals(state)) {
			UpdateController.notify(context, MsgType.SUSMSG_LATESTVERSION, "SUS_LATESTVERSION");
		} else if ("NOTFOUND".equals(state)) {
			UpdateController.notify(context, MsgType.SUSMSG_NOTFOUND, "SUS_NOTFOUND");
		} else {
			UpdateController.notify(context, MsgType.SUSMSG_FAIL_GETAPPINFO, "SUS_GETAPPINFO_FAIL");
		}
		UpdateController.finish();
	}

	/** Checks the download folder and its room, then downloads with the progress notification. */
	void download(String url, String name, long size) {
		fileName = name;
		String storagePath = SUSUtils.getStoragePath();
		File folder = storagePath == null ? null : new File(storagePath);
		// mkdirs is tried only when storage creation is enabled, and an existing directory skips
		// both checks. A null storage path also ends here.
		if (folder == null || (!folder.isDirectory() && !(SUSUtils.isCreateStorage() && folder.mkdirs()))) {
			UpdateController.notify(context, MsgType.SUSMSG_DOWNOLADFOLDER_NOTEXIST, "SUS_FOLDER_NOTEXIST");
			UpdateController.finish();
		} else if (size > SUSUtils.getMaxPackageSize()
				|| new StatFs(folder.getPath()).getAvailableBytes() < size + SUSUtils.getMinFreeSpace()) {
			// Reached when size is above the configured maximum, or free bytes are below size plus
			// the reserve. With a 40 MB package and a 10 MB reserve, 45 MB free fails here.
			UpdateController.notify(context, MsgType.SUSMSG_INSUFFICIENTSTORAGESPACE, "SUS_INSUFFICIENTSPACE");
			UpdateController.finish();
		} else {
			// The only branch that starts a download, and it leaves the transaction open.
			ui.packageUpdate(url, name, size);
		}
	}

	void installApk(Context c, String name) {
		ui.installApk(c, name);
	}

	void finish() {
		ui.finish();
	}
}
