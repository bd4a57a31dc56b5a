/*
 * Keeps one process-wide instance that holds the application context, so a caller may pass any
 * context without that context being kept alive.
 */
package com.lenovo.safecenter.Laboratory;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Switches the laboratory on: its state is the default preference "lab_enabled", which
 * utils.AppUtils.isLabEnabled reads for the health check.
 */
public final class LabManager {
	private static LabManager instance;
	private final Context context;

	private LabManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LabManager getInstance(Context context) {
		if (instance == null) {
			instance = new LabManager(context);
		}
		return instance;
	}

	public void start() {
		// commit() writes before it returns, so a read right after start() sees true. Nothing here
		// ever sets the flag back to false.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("lab_enabled", true).commit();
	}
}
