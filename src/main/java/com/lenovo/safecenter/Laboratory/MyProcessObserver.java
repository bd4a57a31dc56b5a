/*
 * Implements the activity manager's process-observer callbacks but acts only on
 * foreground-activity changes. One instance is kept per process. For each package of the uid that
 * came to the foreground, it looks the package up in the app record store and compares certificate
 * digests. It then posts one dialog event per listed package through the event bus.
 */
package com.lenovo.safecenter.Laboratory;

import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.safecenter.adapter.AppRecordStore;
import com.lenovo.safecenter.adapter.ContextHolder;
import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.util.AppInfo2;

import galdevio.event.EventBus;

/**
 * Safe payment: watches the apps coming to the foreground while the switch "safepaymen_on" is on.
 * When one is a payment app of the safe-payment list, its signing certificate is checked against
 * the one listed, and the safe-payment dialog tells the user whether it is the genuine app.
 */
public final class MyProcessObserver extends IProcessObserver.Stub {
	private static MyProcessObserver instance;
	private final Context context;

	private MyProcessObserver(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * synchronized, so two first calls made at the same time cannot build two observers. The
	 * context passed on later calls is ignored.
	 */
	public static synchronized MyProcessObserver getDefault(Context context) {
		if (instance == null) {
			instance = new MyProcessObserver(context);
		}
		return instance;
	}

	/** Asks the activity manager for the foreground changes; a system app is allowed to. */
	public void register() {
		// Any failure is logged and swallowed, so the caller carries on without the foreground
		// watch.
		try {
			ActivityManager.getService().registerProcessObserver(this);
		} catch (Exception e) {
			Log.w("MyProcessObserver", "process observer not registered: " + e);
		}
	}

	/** Whether the installed package is signed with the certificate whose MD5 the safe-payment list gives. */
	public static boolean isGenuine(Context context, String packageName, String listedMd5) {
		// The comparison ignores case, so upper- and lower-case hex digits both match. A null
		// listedMd5 throws inside the try, and any exception gives false, which counts as not
		// genuine.
		try {
			return listedMd5.equalsIgnoreCase(AppInstallChecker.computeMd5(context, packageName));
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
		// Returns at once when the activities went to the background or the switch is off. The
		// switch defaults to true, so an unset preference keeps the watch active.
		if (!foregroundActivities
				|| !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("safepaymen_on", true)) {
			return;
		}
		// A uid can map to several packages when they share a user id, so every package is
		// checked. A null result means there is nothing to check.
		String[] packages = context.getPackageManager().getPackagesForUid(uid);
		if (packages == null) {
			return;
		}
		AppRecordStore store = new AppRecordStore(new ContextHolder(context));
		for (String packageName : packages) {
			// Packages that are not on the safe-payment list are skipped. A listed package gets a
			// dialog whether it is genuine or not, and the "safe" extra tells which.
			AppInfo2 listed = store.findSafeApp(packageName);
			if (listed == null) {
				continue;
			}
			boolean genuine = isGenuine(context, packageName, listed.getMd5());
			Bundle extra = new Bundle();
			extra.putString("packagename", packageName);
			extra.putString("appname", listed.getName());
			extra.putBoolean("safe", genuine);
			Event event = new Event(context, Event.EventType.SHOW_SAFE_PAYMENT_DIALOG);
			event.getExtras().putBundle("intentExtra", extra);
			// NEW_TASK goes with the event because the only context here is the application
			// context, not an activity.
			event.getExtras().putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
	}

	@Override
	public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
	}

	@Override
	public void onProcessDied(int pid, int uid) {
	}
}
