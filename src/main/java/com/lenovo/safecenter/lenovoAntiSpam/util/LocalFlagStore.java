/*
 * Reads and writes text flags in one private preferences file; get and put share the file name
 * NAME, so a value written by put is read back by get.
 */
package com.lenovo.safecenter.lenovoAntiSpam.util;

import android.content.Context;

/** The anti-spam screens' own small settings (one-time tips, the IP-call choices), as text. */
public class LocalFlagStore {
	private static final String NAME = "antispam_flags";

	/** The stored text, "" when the key was never set. */
	public static String get(String key, Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void put(String key, String value, Context context) {
		// commit writes to disk before it returns, so a flag survives even if the process ends
		// right after.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
