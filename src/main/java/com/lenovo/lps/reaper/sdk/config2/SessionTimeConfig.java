/*
 * Holds a single boolean switch fed by the "SessionTimeEnable" server key; it starts false, and
 * reset returns it to false.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

final class SessionTimeConfig implements ConfigItem {
    
    /** Log Tag */
    private static String TAG = "PriorityConfig";
    
    private boolean enabled = false;
    
    @Override
    public final void reset() {
        enabled = false;
    }

    @Override
    public final void update(String name, String value) {
        try {
            // Boolean.parseBoolean does not throw: only "true" in any letter case gives true, and
            // any other text sets false.
            this.enabled = Boolean.parseBoolean(value);
            SdkLog.logDebug(TAG, name + ":" + value);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.getMessage(), e);
        }
    }

    @Override
    public final boolean accepts(String name) {
        return "SessionTimeEnable".equals(name);
    }
    
    public final boolean isEnabled() {
        return this.enabled;
    }

}
