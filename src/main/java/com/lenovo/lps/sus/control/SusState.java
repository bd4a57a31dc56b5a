/*
 * Remembers the silent and foreground-prompt flags of the by-URL download transaction in static
 * fields, which UpdateController.finish clears through reset.
 */
package com.lenovo.lps.sus.control;

import android.content.Context;

import com.lenovo.lps.sus.task.DownloadTask;
import com.lenovo.lps.sus.utils.SUSLogger;

/**
 * The modes of the transaction the app started by URL: silent (no notification) or with a
 * foreground prompt instead of the download notification.
 */
public final class SusState {
	private static boolean silentMode;
	private static boolean foregroundPrompt;

	private SusState() {
	}

	public static void startTransaction(Context context, TransactionType type, DownloadTask task) {
		// Only the by-URL type with a non-null task is handled; anything else is logged and
		// changes no state.
		if (type != TransactionType.SUS_UPDATETRANSATION_TYPE_DOWNLOAD_BYURL || task == null) {
			SUSLogger.Log_E("SUS", "no transaction for " + type);
			return;
		}
		// Set before the download starts, so they already hold the task's values once it begins.
		silentMode = task.isSilent();
		foregroundPrompt = task.isForegroundPrompt();
		UpdateController.startDownloadByUrl(context, task);
	}

	public static boolean isSilentMode() {
		return silentMode;
	}

	public static boolean isForegroundPrompt() {
		return foregroundPrompt;
	}

	/** Back to no transaction. */
	public static void reset() {
		silentMode = false;
		foregroundPrompt = false;
	}
}
