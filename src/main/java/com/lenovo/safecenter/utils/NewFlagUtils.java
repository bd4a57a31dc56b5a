/*
 * Tracks which home-tile items still show a "new" badge, as a comma-separated list of item names
 * under each module's preference key. hasNewFlag treats any non-empty value as a badge.
 * clearNewFlag rebuilds the list without the opened item and writes it back.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The "new" badges of the home tiles: each module key ("new_flag_module_*") of the default
 * settings holds the names of its items that still show the badge, separated by commas.
 */
public final class NewFlagUtils {
    private NewFlagUtils() {
    }

    public static boolean hasNewFlag(Context context, String prefKey) {
        // Any non-empty text counts, even a lone ",".
        return !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, ""));
    }

    /** The item has been opened: its badge goes. */
    public static void clearNewFlag(Context context, String prefKey, String item) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        StringBuilder rest = new StringBuilder();
        for (String name : sp.getString(prefKey, "").split(",")) {
            // Empty pieces are dropped as well. Example: ",a,,b,c" with item "b" becomes "a,c".
            if (name.length() > 0 && !name.equals(item)) {
                rest.append(rest.length() > 0 ? "," : "").append(name);
            }
        }
        // commit writes synchronously, so the badge is gone for the next read.
        sp.edit().putString(prefKey, rest.toString()).commit();
    }
}
