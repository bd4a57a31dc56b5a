/*
 * Holds two event-count thresholds, one per network group, and answers through the static
 * shouldCompress whether a batch of a given size is compressed. Both thresholds are static, so all
 * instances share them, and each construction resets both to 3.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

/**
 * 压缩策略配置项
 */
final class CompressConfig implements ConfigItem {
    private static String TAG = "CompressConfig";

    // The Event Number before Compress when 2G
    private static int compress2G;

    // The Event Number before Compress when 3G or 4G
    private static int compress3G4G;

    public CompressConfig() {
        reset();
    }

    @Override
    public void reset() {
        compress2G = 3;
        compress3G4G = 3;
    }

    @Override
    public void update(String key, String value) {
        try {
            int num = Integer.parseInt(value);
            if (key.equals("Compress2G")) {
                compress2G = num;
            } else {
                compress3G4G = num;
            }
            SdkLog.logDebug(TAG, key + ":" + num);
        } catch (Exception e) {
            SdkLog.logError(TAG, "Wrong Value: "
                    + value, e);
        }
    }

    @Override
    public boolean accepts(String category) {
        return (category.equals("Compress2G") || category.equals("Compress3G4G"));
    }

    /**
     * Type 3 uses the 3G4G threshold and type 4 the 2G one; any other type gives false, as does a
     * threshold of zero or less. With a threshold of 3, 3 events give true and 2 give false.
     */
    public static boolean shouldCompress(int compressSize) {
        boolean dis = false;
        switch (Connectivity.NetworkState.getNetworkType()) {
            case 3:
                if (compress3G4G > 0 && compressSize >= compress3G4G) {
                    dis = true;
                }
                break;
            case 4:
                if (compress2G > 0 && compressSize >= compress2G) {
                    dis = true;
                }
                break;
        }
        return dis;
    }
}
