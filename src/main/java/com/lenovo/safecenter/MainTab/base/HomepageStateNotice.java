/*
 * removeNotice() splits the list on ';', drops empty pieces and every copy of the module, and
 * writes the rebuilt list only when it differs. For example, "a;b;a;" with module "a" becomes
 * "b;". A stored "b" that lacks its trailing ';' is rewritten as "b;" even when nothing is
 * removed.
 */
package com.lenovo.safecenter.MainTab.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The home page's new-state notices: preference "homepageHasNewStateNotice" holds module names,
 * each ending in ";".
 */
public final class HomepageStateNotice {
	private static final String KEY = "homepageHasNewStateNotice";

	private HomepageStateNotice() {
	}

	public static void removeNotice(Context context, String module) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String notices = prefs.getString(KEY, "");
		StringBuilder kept = new StringBuilder();
		for (String name : notices.split(";")) {
			if (name.length() > 0 && !name.equals(module))
				kept.append(name).append(';');
		}
		if (!kept.toString().equals(notices))
			prefs.edit().putString(KEY, kept.toString()).commit();
	}
}
