package com.lenovo.safecenter.util;

import android.content.Context;
import android.os.ServiceManager;
import android.preference.PreferenceManager;

/**
 * Checks for the native system hook service and records that the hook is loaded.
 */
public final class SystemHookChecker {
	static final String KEY_HOOK_LOADED = "system_hook_loaded";

	public static boolean isServiceRunning(String name) {
		return ServiceManager.checkService(name) != null;
	}

	public static void markHookLoaded(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(KEY_HOOK_LOADED, true).commit();
	}
}
