/*
 * Holds the session interval in milliseconds. The AddSessionInterval value is given in seconds and
 * multiplied by 1000, and reset restores 30 seconds.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

/**
 * Session间隔配置项
 */
final class AddSessionIntervalConfig implements ConfigItem {
    private static String TAG = "AddSessionInternalConfig";

    private int sessionIntervalMillis = 30 * 1000;

    @Override
    public void reset() {
        sessionIntervalMillis = 30 * 1000; // set default as 30s
    }

    @Override
    public void update(String key, String value) {
        try {
            // The value is read as whole seconds, so "45" gives 45000 ms; a value that fails to
            // parse leaves the previous interval in place.
            sessionIntervalMillis = Integer.parseInt(value) * 1000;
            SdkLog.logDebug(TAG, key + ":" + sessionIntervalMillis);

        } catch (NumberFormatException e) {
            SdkLog.logError(TAG, "Wrong Value: "
                    + value, e);
        }
    }

    @Override
    public boolean accepts(String category) {
        return "AddSessionInterval".equals(category);
    }

    public int getSessionIntervalMillis() {
        return sessionIntervalMillis;
    }

}
