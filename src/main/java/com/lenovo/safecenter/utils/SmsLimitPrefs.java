/*
 * Holds the monthly SMS limit and its warning switch in static fields. init loads them once from
 * Const, the setters change only memory, and save writes both back. Until init runs, the getters
 * return 0 and false.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;

/**
 * The monthly SMS limit and its warning switch, edited in memory and kept by save() in the same
 * settings Const reads (a limit of 0 means none).
 */
public final class SmsLimitPrefs {
    private static boolean loaded;
    private static int monthLimit;
    private static boolean monthWarnEnabled;

    private SmsLimitPrefs() {
    }

    /** Loads the stored values once; later calls keep the values being edited. */
    public static synchronized void init(Context context) {
        // The flag makes init idempotent, so repeated screen openings don't discard unsaved edits.
        if (loaded) {
            return;
        }
        // Const.init comes before every Const read or write here.
        Const.init(context);
        monthLimit = Const.getMonthLimitSMS();
        monthWarnEnabled = Const.isOutMonthLimitSMSWarn();
        loaded = true;
    }

    public static synchronized void save(Context context) {
        Const.init(context);
        // Both values are always written together, even if only one changed.
        Const.setMonthLimitSMS(monthLimit);
        Const.setOutMonthLimitSMSWarn(monthWarnEnabled);
    }

    public static int getMonthLimit() {
        return monthLimit;
    }

    public static void setMonthLimit(int limit) {
        monthLimit = limit;
    }

    public static boolean isMonthWarnEnabled() {
        return monthWarnEnabled;
    }

    public static void setMonthWarnEnabled(boolean on) {
        monthWarnEnabled = on;
    }
}
