/*
 * Wraps one private preferences file; keys never stored read as 0 (off), and each write is
 * committed before setPreferenceInt returns.
 */
package com.lenovo.safecenter.floatwindow.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The states of the float window's own switches (wifi, data, ringtone: 0 off, 1 on), kept in the
 * "float_window_switches" preferences.
 */
public final class SwitchSettings {
    private final SharedPreferences prefs;

    public SwitchSettings(Context context) {
        prefs = context.getSharedPreferences("float_window_switches", Context.MODE_PRIVATE);
    }

    public int getPreferenceInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void setPreferenceInt(String key, int value) {
        // commit writes synchronously on the calling thread.
        prefs.edit().putInt(key, value).commit();
    }
}
