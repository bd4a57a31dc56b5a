package com.lenovo.safecenter.systeminfo.util;

import android.os.Build;

/**
 * The Android release and build.
 */
public class OsInfo {
    private static final OsInfo INSTANCE = new OsInfo();

    public static OsInfo getInstance() {
        return INSTANCE;
    }

    public String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n" + Build.DISPLAY;
    }
}
