/*
 * Keeps a category-to-action-to-value table of events that must not be reported. It is filled from
 * "category:action:value" strings and checked by shouldReport before an event goes out. "#Ignore#"
 * as the action or the value stands for every action or every value.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

import java.util.HashMap;

/**
 * 不报送事件策略配置项
 */
final class EventNotSendConfig implements ConfigItem {

    private static String TAG = "EventNotSendConfig";
    private HashMap<String, HashMap<String, String>> notSendMap = new HashMap<String, HashMap<String, String>>();

    @Override
    public void reset() {
        notSendMap.clear();
    }

    @Override
    public void update(String key, String value) {
        try {
            // A value with fewer than three parts throws on the index and is only logged; a
            // repeated category and action replaces the earlier value.
            String[] values = value.split(":");
            String cate = values[0];
            String act = values[1];
            String vl = values[2];
            if (notSendMap.get(cate) == null) {
                HashMap<String, String> valueMap = new HashMap<String, String>();
                valueMap.put(act, vl);
                notSendMap.put(cate, valueMap);
            } else {
                notSendMap.get(cate).put(act, vl);
            }
            if (SdkLog.isTestMode()) {
                SdkLog.logDebug(TAG, ("No Report Event: "
                        + cate + ":" + act + ":" + vl));
            }
        } catch (Exception e) {
            SdkLog.logError(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean accepts(String category) {
        return "EventNotSend".equals(category);
    }

    /**
     * Reports unless the category has an entry for this action or for #Ignore# and matchesIgnore
     * confirms the value. With the entry "Shop:buy:5.0", buy with 5.0 is suppressed. The value is
     * compared with String.valueOf of the double, so a configured "5" would not match 5.0.
     */
    public boolean shouldReport(String cate, String act, double val) {
        HashMap<String, String> valueMap = notSendMap.get(cate);
        return !(valueMap == null ? false
                : valueMap.containsKey("#Ignore#") ? true : valueMap.containsKey(act) ? true : false)
                || !matchesIgnore(act, val, valueMap);
    }

    private static boolean matchesIgnore(String action, double value,
            HashMap<String, String> eventMap) {
        boolean isIgnore = false;
        try {
            String categoryAll = eventMap.get("#Ignore#");
            String singleValue = eventMap.get(action);
            // A category-wide #Ignore# entry takes precedence: when it is present, the action's
            // own entry is never checked.
            if (categoryAll != null) {
                if (categoryAll.equals("#Ignore#") || categoryAll.equals((String.valueOf(value)))) {
                    isIgnore = true;
                }
            } else if (singleValue != null) {
                if (singleValue.equals("#Ignore#") || singleValue.equals((String.valueOf(value)))) {
                    isIgnore = true;
                }
            }
        } catch (Exception e) {
        }
        return isIgnore;
    }
}
