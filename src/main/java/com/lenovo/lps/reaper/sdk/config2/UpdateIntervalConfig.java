/*
 * Holds the "UpdateInterval" server value, which ServerConfigStorage.needsUpdate compares against
 * elapsed whole minutes; the default of 360 is six hours.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

final class UpdateIntervalConfig implements ConfigItem {
    
    private static String TAG = "UpdateIntervalConfig";
    
    private int interval = 360;

    @Override
    public final void reset() {
        interval = 360;
    }

    @Override
    public final void update(String name, String value) {
        try {
            // A value that is not an integer is logged and leaves the previous interval in place.
            this.interval = Integer.parseInt(value);
            SdkLog.logDebug(TAG, name + ":" + this.interval);
        } catch (NumberFormatException e) {
            SdkLog.logError(TAG, "Wrong Value: " + value, e);
        }
    }

    @Override
    public final boolean accepts(String name) {
        return "UpdateInterval".equals(name);
    }

    public final int getInterval() {
        return this.interval;
    }
}
