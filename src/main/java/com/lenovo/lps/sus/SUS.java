/*
 * A static facade over the update SDK. Each method hands its arguments on to SUSUtils or
 * UpdateController, which keep them in static state shared by every caller.
 */
package com.lenovo.lps.sus;

import android.content.Context;

import com.lenovo.lps.sus.control.UpdateController;
import com.lenovo.lps.sus.utils.SUSUtils;

/**
 * The update SDK as the app uses it: where downloads go, whether the prompt offers its
 * "never prompt" setting, who hears the results, and the check itself. The update server is the
 * one the manifest's meta-data "lenovo:updateServer" names.
 */
public final class SUS {
	/**
	 * No instances; every member is static.
	 */
	private SUS() {
	}

	public static void setUserSettingsEnableFlag(boolean enabled) {
		SUSUtils.setUserSettingsEnableFlag(enabled);
	}

	/**
	 * Downloads go to folder (made when missing and create is set), for packages up to maxSize
	 * bytes that leave minFree bytes free.
	 */
	public static void setDownloadPath(String folder, long maxSize, long minFree, boolean create) {
		SUSUtils.setDownloadPath(folder, maxSize, minFree, create);
	}

	/** The results reach listener (null: the user sees them in a short notice). */
	public static void setSUSListener(SUSListener listener) {
		UpdateController.setListener(listener);
	}

	/**
	 * Checks for a newer version now: the server's answer, the update prompt, the download with
	 * its notification, then SUSMSG_DOWNLOADCOMPLETE with the file's path.
	 */
	public static void AsyncStartVersionUpdateImmediately(Context context) {
		// Returns at once. If a check is already running or the network is down, a failure notice
		// is given instead of a check.
		UpdateController.startVersionUpdate(context);
	}

	/** Ends a running check or download. */
	public static void finish() {
		UpdateController.finish();
	}
}
