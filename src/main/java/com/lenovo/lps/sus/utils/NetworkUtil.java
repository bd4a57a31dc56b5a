/*
 * Static network and notification checks around downloads; the singleton instance holds no state.
 */
package com.lenovo.lps.sus.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.lps.sus.control.UpdateController;

/**
 * Network state for the downloads, and whether the app may show the download notification.
 */
public final class NetworkUtil {
	private static final NetworkUtil instance = new NetworkUtil();

	private NetworkUtil() {
	}

	public static NetworkUtil getInstance() {
		return instance;
	}

	/**
	 * False when the connectivity service is missing, no network is active or the active one isn't
	 * connected.
	 */
	public static boolean isNetworkUp(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The user turned off the notifications of the app whose update runs. */
	public static boolean isNotificationBlocked() {
		// Reads the update controller's context. Without one, notifications count as allowed.
		Context context = UpdateController.getContext();
		if (context == null) {
			return false;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return nm != null && !nm.areNotificationsEnabled();
	}
}
