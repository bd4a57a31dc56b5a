/*
 * Holds two message-task settings: an on/off switch, on by default, and a waiting time given in
 * minutes and kept in milliseconds, 20 minutes by default.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

/**
 * 消息任务策略配置项
 */
final class MsgTaskConfig implements ConfigItem {
    private long elapsedMillis = 20 * 60 * 1000;
    private boolean msgEnabled = true;

    @Override
    public void reset() {
        elapsedMillis = 20 * 60 * 1000;
        msgEnabled = true;
    }

    @Override
    public void update(String key, String value) {
        try {
            if (key.equals("MsgEnable")) {
                // Boolean.parseBoolean never throws: only "true", in any letter case, enables, and
                // every other value, null included, disables.
                msgEnabled = Boolean.parseBoolean(value);
                SdkLog.logDebug("MsgTasskConfig", key
                        + " : " + msgEnabled);
            } else if (key.equals("MsgNeedElapsed")) {
                // "5" gives 300000 ms; a non-numeric value is caught and the old time is kept.
                elapsedMillis = Long.parseLong(value) * 60 * 1000;
                SdkLog.logDebug("MsgTasskConfig", key + " : "
                        + elapsedMillis);
            }
        } catch (Exception e) {
            SdkLog.logError("MsgTasskConfig", "Wrong Value: "
                    + value, e);
        }
    }

    @Override
    public boolean accepts(String category) {
        return category.equals("MsgEnable") || category.equals("MsgNeedElapsed");
    }

    public boolean isMsgEnabled() {
        return msgEnabled;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }
}
