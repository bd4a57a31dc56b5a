/*
 * Keeps dispatch settings per data level for three network groups: a flag array for whether a
 * level may be sent and a count array for how many go out. update parses "level:count" strings and
 * checks them against the level timeouts in Constants. getDispatchNum and isDispatchEnabled pick
 * the arrays by the current network type. reset clones the Constants defaults, so later updates
 * never write into those arrays.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.Constants;
import com.lenovo.lps.reaper.sdk.monitor.Constants.LevelConfig.Level;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

/**
 * 分发策略配置项
 */
final class DispatchConfig implements ConfigItem {
    private static String TAG = "DispatchConfig";

    private boolean[] dispatch2GFlags;
    private boolean[] dispatch3G4GFlags;
    private boolean[] dispatchWifiFlags;
    private int[] dispatch2G;
    private int[] dispatch3G4G;
    private int[] dispatchWifi;

    public DispatchConfig() {
        reset();
    }

    /**
     * 重置分发策略配置项
     */
    @Override
    public void reset() {
        dispatch2GFlags = Constants.DetectConfig.DetectParams.defaultFlags.clone();
        dispatch3G4GFlags = Constants.DetectConfig.DetectParams.normalFlags.clone();
        dispatchWifiFlags = Constants.DetectConfig.DetectParams.smartFlags.clone();

        dispatch2G = Constants.DetectConfig.DetectParams.normalRetryLimits.clone();
        dispatch3G4G = Constants.DetectConfig.DetectParams.smartRetryLimits.clone();
        dispatchWifi = Constants.DetectConfig.DetectParams.retryStep.clone();
    }

    /**
     * 解析分发字符串（数据等级、分发条数）后覆盖对应网络类型的设置
     */
    @Override
    public void update(String key, String value) {
        // The flag starts true and turns false only for a count of zero or less, so "2:-1"
        // disables level 2 and still stores -1 as its count.
        boolean flag = true;
        // A rejected or unparsable value ends in the catch below, which logs it and changes no
        // array. This covers a missing count and a level outside the timeouts array.
        try {
            String[] values = value.split(":");
            int prio = Integer.parseInt(values[0]);
            int num = Integer.parseInt(values[1]);
            if (num <= 0) {
                // -1的标志位设置为false
                flag = false;
            }
            // A count above half the level's timeout is cut to that half; if timeouts[1] were 10,
            // "1:8" would store 5.
            if (num > Constants.LevelConfig.timeouts[prio] / 2) {
                // 分发次数超过timeout的一半，则取一半
                num = Constants.LevelConfig.timeouts[prio] / 2;
            }
            if (num >= Constants.LevelConfig.timeouts[prio] || prio < 0
                    || prio >= Constants.LevelConfig.timeouts.length) {
                throw new Exception("Prioriy or Number is illegal");
            }
            // The three key checks are separate ifs, and accepts limits keys to these three names,
            // so at most one pair of arrays is written.
            if (key.equals("Dispatch2G")) {
                dispatch2G[prio] = num;
                dispatch2GFlags[prio] = flag;
            }
            if (key.equals("Dispatch3G4G")) {
                dispatch3G4G[prio] = num;
                dispatch3G4GFlags[prio] = flag;
            }
            if (key.equals("DispatchWifi")) {
                dispatchWifi[prio] = num;
                dispatchWifiFlags[prio] = flag;
            }
            SdkLog.logDebug(TAG, key + ":" + "Prio:"
                    + prio + " Num:"
                    + num + " Flag:"
                    + flag);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.getMessage() + ". Wrong Value: "
                    + value, e);
        }
    }

    /**
     * 配置项是否接受key类型
     * 
     * @param category 接收类型
     * @return 是否接收这种配置
     */
    @Override
    public boolean accepts(String category) {
        return (category.equals("Dispatch2G") || category.equals("Dispatch3G4G")
                || category.equals("DispatchWifi"));
    }

    /**
     * 获取数据等级分发条数
     * 
     * @return 数据等级分发条数
     */
    public int getDispatchNum(Level prio) {
        // Type 2 reads the Wifi counts, 3 the 3G4G counts and 4 the 2G counts, and any other type
        // falls back to the 3G4G counts; the level's ordinal is the index.
        int to;
        switch (Connectivity.NetworkState.getNetworkType()) {
            case 2:
                to = dispatchWifi[prio.ordinal()];
                break;
            case 3:
                to = dispatch3G4G[prio.ordinal()];
                break;
            case 4:
                to = dispatch2G[prio.ordinal()];
                break;
            default:
                to = dispatch3G4G[prio.ordinal()];
        }
        return to;
    }

    /**
     * 数据等级是否允许分发
     * 
     * @return 是否允许分发
     */
    public boolean isDispatchEnabled(Level prio) {
        // Roaming disables every level. Otherwise types 2, 3 and 4 read the matching flag arrays,
        // type 0 allows every level, and any other type leaves the result false.
        boolean dct = false;
        if (Connectivity.NetworkState.isRoaming()) {
            SdkLog.logDebug(TAG, "Now is Roaming");
        } else {
            switch (Connectivity.NetworkState.getNetworkType()) {
                case 2:
                    dct = dispatchWifiFlags[prio.ordinal()];
                    break;
                case 3:
                    dct = dispatch3G4GFlags[prio.ordinal()];
                    break;
                case 4:
                    dct = dispatch2GFlags[prio.ordinal()];
                    break;
                case 0:
                    SdkLog.logDebug(TAG, "Now is NOTCONCERN");
                    dct = true;
                    break;
            }
        }
        return dct;
    }
}
