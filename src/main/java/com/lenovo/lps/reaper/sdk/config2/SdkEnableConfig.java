/*
 * Holds whether the SDK is switched on; it is set from the SDKEnable category and reset to on.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

/**
 * SDK开启动/关闭策略配置项
 */
final class SdkEnableConfig implements ConfigItem {
    private static String TAG = "SDKEnable";

    private boolean enabled = true;

    @Override
    public void reset() {
        enabled = true;
    }

    
    @Override
    public void update(String key, String value) {
        try {
            // Only "true", ignoring case, turns it on; any other text, null included, turns it
            // off, since parseBoolean never throws.
            enabled = Boolean.parseBoolean(value);
            SdkLog.logDebug(TAG, key + ":" + enabled);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean accepts(String category) {
        return "SDKEnable".equals(category);
    }

    public boolean isEnabled() {
        return enabled;
    }

}
