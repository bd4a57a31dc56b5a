package com.lenovo.safecenter.support;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.safecenter.R;

/**
 * The old protection service. It keeps running once started and holds the counts of blocked
 * paid actions, privacy accesses and harassing calls/SMS since the user last looked, with the
 * summary text the protection screens show for them.
 */
public class SafeCenterService extends Service {
	public static int charge_count;
	public static int privacy_count;
	public static int harass_call_count;
	public static int harass_msg_count;

	private static String harassLogs;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		refreshHarassLogs(this);
		return START_STICKY;
	}

	public static String getChargeLogs(Context context) {
		return context.getString(R.string.safe_log_charge, charge_count);
	}

	public static String getPrivacyLogs(Context context) {
		return context.getString(R.string.safe_log_privacy, privacy_count);
	}

	/** The harassment summary as of the last refreshHarassLogs. */
	public static String getHarassLogs(Context context) {
		if (harassLogs == null) {
			refreshHarassLogs(context);
		}
		return harassLogs;
	}

	public static void refreshHarassLogs(Context context) {
		harassLogs = context.getString(R.string.safe_log_harass, harass_call_count, harass_msg_count);
	}
}
