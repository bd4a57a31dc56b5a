/*
 * Holds the HTTP timeout for the HttpTimeout category. It is stored in seconds with a default of
 * 20 and handed out in milliseconds.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

/**
 * HTTP超时配置项
 */
final class HttpTimeoutConfig implements ConfigItem {
    private static String TAG = "HttpTimeoutConfig";

    private int timeoutSeconds = 20;

    @Override
    public void reset() {
        timeoutSeconds = 20;
    }

    @Override
    public void update(String key, String value) {
        try {
            // A value that fails to parse keeps the previous timeout; "15" makes getTimeoutMillis
            // return 15000.
            timeoutSeconds = Integer.parseInt(value);
            SdkLog.logDebug(TAG, key + ":" + timeoutSeconds);
        } catch (NumberFormatException e) {
            SdkLog.logError(TAG, "Wrong Value: "
                    + value, e);
        }
    }

    @Override
    public boolean accepts(String category) {
        return "HttpTimeout".equals(category);
    }

    public int getTimeoutMillis() {
        return timeoutSeconds * 1000;
    }

}
