/*
 * Reads and writes one boolean in the default preferences, which is false until first set. The
 * reader is static, while the writer needs an instance.
 */
package com.lenovo.safecenter.browser;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The browser's safe home page switch, kept in the default preferences.
 */
public class BrowserHomePage {
	private static final String KEY = "safe_home_page_on";

	public static boolean isHomePageOn(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
	}

	public void setHomePageOn(Context context, boolean on) {
		// commit writes synchronously, so the value is stored before this returns.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, on).commit();
	}
}
