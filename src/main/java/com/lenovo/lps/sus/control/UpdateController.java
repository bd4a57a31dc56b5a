/*
 * Keeps the state of the single running update transaction in static fields. processor is non-null
 * exactly while a transaction runs, and both start methods test it as the busy marker. begin
 * builds the UpdateMessageProcessor, the MessageHandler wrapping it and the SUSUIHandler, in that
 * order. Later steps reach back here through showInstallNotification, onDownloadResult and
 * installApk, and finish clears everything. notify routes results either to the app's SUSListener
 * or to SUSNotificationActivity.
 */
package com.lenovo.lps.sus.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lenovo.lps.sus.MsgType;
import com.lenovo.lps.sus.SUSListener;
import com.lenovo.lps.sus.task.DownloadTask;
import com.lenovo.lps.sus.utils.NetworkUtil;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

import java.io.File;

/**
 * Runs one update transaction at a time: a version check started by the app (the server's answer,
 * the update prompt, the download, the finished file handed to the app's listener or installed)
 * or a download the app names by URL (then the install prompt). The transaction's messages go
 * through {@link #eventHandler} to its {@link UpdateMessageProcessor}.
 */
public final class UpdateController {
	/** The auto-hiding notice's countdown (SUSNotificationActivity). */
	static Handler countdownHandler;
	static Runnable countdownRunnable;
	static int autoHideCountdown = 3;
	/**
	 * Typed Object; SUSNotificationActivity stores its Dialog here.
	 */
	static Object promptionInfoAlertDialog;
	/** The install prompt (SUSPromptActivity): cancelled, its timeout, the user's choice (3: install). */
	static boolean promptCancelled;
	static Handler promptHandler;
	static Runnable promptTimeoutTask;
	static int promptAction;
	/** The running transaction's message handler. */
	static Handler eventHandler;

	/**
	 * Null means results are shown by SUSNotificationActivity instead.
	 */
	private static SUSListener listener;
	private static Context context;
	private static UpdateMessageProcessor processor;

	private UpdateController() {
	}

	public static void setListener(SUSListener susListener) {
		listener = susListener;
	}

	static boolean hasListener() {
		return listener != null;
	}

	/** The context of the running (or last) transaction. */
	public static Context getContext() {
		return context;
	}

	/** Asks the update server for a newer version of the app; context shows the prompt. */
	public static void startVersionUpdate(Context c) {
		// A running transaction is reported first, then a missing network; neither case starts
		// anything.
		if (processor != null) {
			notify(c, MsgType.SUSMSG_FAIL_PENDING, "SUS_PENDING");
		} else if (!NetworkUtil.isNetworkUp(c)) {
			notify(c, MsgType.SUSMSG_FAIL_NETWORKUNAVAILABLE, "SUS_NETWORKUNAVAILABLE");
		} else {
			// The caller's context is kept. The request thread reports through eventHandler, which
			// begin has just set.
			begin(c, false);
			new ReqNewAppVerInfoThread(eventHandler, SUSUtils.getQueryUrl(c)).start();
		}
	}

	/** Downloads the task's file with a progress notification, then prompts to install it. */
	static void startDownloadByUrl(Context c, DownloadTask task) {
		if (processor != null) {
			notify(c, MsgType.SUSMSG_FAIL_PENDING, "SUS_PENDING");
			return;
		}
		// The application context is kept instead of the caller's. Unlike a version check, no
		// network test is made here.
		begin(c.getApplicationContext(), true);
		processor.download(task.getUrl(), task.getFileName(), task.getFileSize());
	}

	private static void begin(Context c, boolean byUrl) {
		context = c;
		if (SUSUtils.getStoragePath() == null) {
			// The default when none is set: the app's files folder, no size limit
			// (Long.MAX_VALUE), no free-space minimum, and the folder is created if missing.
			SUSUtils.setDownloadPath(c.getFilesDir().getPath(), Long.MAX_VALUE, 0, true);
		}
		// Order matters: the handler wraps the processor, and the UI handler needs the handler.
		processor = new UpdateMessageProcessor(c, byUrl);
		eventHandler = new MessageHandler(processor);
		processor.setUi(new SUSUIHandler(c, eventHandler));
	}

	/** Tells the app's listener; without one, the user sees the text in a short notice. */
	static void notify(Context c, MsgType type, String textName) {
		// For SUSMSG_DOWNLOADCOMPLETE, textName is the file path and is passed on as is. Any other
		// type names a string resource that is looked up, for example SUS_DOWNLOADFAIL.
		String text = type == MsgType.SUSMSG_DOWNLOADCOMPLETE ? textName : SUSUtils.getStringByID(c, textName);
		SUSLogger.Log_D("SUS", "onUpdateNotification " + type + " " + text);
		if (listener != null) {
			listener.onUpdateNotification(type, text);
		} else {
			// FLAG_ACTIVITY_NEW_TASK is needed because c need not be an Activity.
			c.startActivity(new Intent(c, SUSNotificationActivity.class).putExtra("message", text)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** The install prompt was cancelled: the transaction ends, the file stays. */
	static void handlePromptCancel() {
		finish();
	}

	public static void onDownloadProgress(Context c, int progress, Long fileSize, Long downloadSize,
			String downloadType) {
		SUSLogger.Log_D("SUS", "download " + progress + "% " + downloadSize + "/" + fileSize + " " + downloadType);
	}

	/** The download is complete (message.obj: its path): the user is offered to install it. */
	public static void showInstallNotification(Message message) {
		if (processor == null) {
			return;
		}
		// message.obj must be the path String; only the file name is passed on.
		String fileName = new File((String) message.obj).getName();
		if (processor.isByUrl()) {
			context.startActivity(new Intent(context, SUSPromptActivity.class).putExtra("filename", fileName)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			// setPackage keeps the broadcast inside the app's own package.
			context.sendBroadcast(new Intent("com.lenovo.lps.sus.SUSUIHandler.ACTION_UPDATE_DATA")
					.setPackage(context.getPackageName()).putExtra("filename", fileName));
		}
	}

	/** The download failed; a download the client cancelled ends quietly. */
	public static void onDownloadResult(boolean cancelled) {
		// A cancelled download, or one whose transaction already ended, gives no notice; finish
		// runs either way.
		if (!cancelled && processor != null) {
			notify(context, MsgType.SUSMSG_FAIL, "SUS_DOWNLOADFAIL");
		}
		finish();
	}

	/** Installs the downloaded file from the install prompt and ends the transaction. */
	static void installApk(Context c, String fileName) {
		if (processor != null) {
			processor.installApk(c, fileName);
		}
		finish();
	}

	/** Ends the running transaction: prompt, receiver, download and notification go. */
	public static void finish() {
		UpdateMessageProcessor ending = processor;
		// The fields are cleared before ending.finish runs. A finish re-entered from there finds
		// no processor and leaves ending alone, and the start methods already see no busy
		// transaction.
		processor = null;
		eventHandler = null;
		if (ending != null) {
			ending.finish();
		}
		// Runs even when no transaction was running.
		SusState.reset();
	}
}
