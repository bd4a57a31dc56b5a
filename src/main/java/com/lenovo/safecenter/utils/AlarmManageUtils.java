package com.lenovo.safecenter.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The repeating alarm of the automatic lab update. Const.getAuto_update_mode() picks the period
 * (the items of R.array.update_mode): 0 never, 1 daily, 2 weekly, 3 monthly.
 */
public final class AlarmManageUtils {
	static final String ACTION_UPDATE_LAB = "com.lenovo.safecenter.action.AUTO_UPDATE_LAB";
	private static final long[] PERIOD_DAYS = { 0, 1, 7, 30 };

	private static PendingIntent updateLabIntent(Context context) {
		Intent intent = new Intent(ACTION_UPDATE_LAB).setClass(context, UpdateLabReceiver.class);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void noticeUpdateLab(Context context) {
		int mode = Const.getAuto_update_mode();
		if (mode <= 0 || mode >= PERIOD_DAYS.length) {
			return;
		}
		long period = PERIOD_DAYS[mode] * AlarmManager.INTERVAL_DAY;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + period, period,
				updateLabIntent(context));
	}

	public static void cancelNoticeUpdateLab(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(updateLabIntent(context));
	}

	/** Runs the lab update when the alarm fires and automatic update is still on. */
	public static final class UpdateLabReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_UPDATE_LAB.equals(intent.getAction()) && Const.is_auto_update()) {
				WflUtils.startServiceUpdateLab(context);
			}
		}
	}
}
