/*
 * No network is used here. One key reads the virus table, and every other key reads the default
 * preferences.
 */
package com.lenovo.safecenter.antivirus.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.mode.AppScanInfo;

/**
 * Answers what other screens ask the antivirus by key: "viruspkgname" the packages of the viruses
 * found, comma separated; "scantime" when the last full scan ended (epoch milliseconds); any other
 * key ("lastintag", the virus library's date) what is stored under it. Null when nothing is.
 */
public final class HttpUtils {
	private HttpUtils() {
	}

	public static String execService(String key, Context context) {
		if ("viruspkgname".equals(key)) {
			AntivirusDb.getInstance(context);
			StringBuilder names = new StringBuilder();
			for (AppScanInfo virus : AntivirusDb.getVirusApps()) {
				// The separator goes before every name but the first, so viruses a and b give
				// "a,b".
				names.append(names.length() == 0 ? "" : ",").append(virus.packageName);
			}
			// An empty virus table returns null rather than "", the same as the preference
			// branch's default.
			return names.length() == 0 ? null : names.toString();
		}
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
	}
}
