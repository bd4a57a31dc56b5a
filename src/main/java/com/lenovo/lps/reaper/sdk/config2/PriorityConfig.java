/*
 * Maps a category and action to a data level, filled from "level:category:action" strings.
 * getPriority reads the map and falls back to the default level in Constants. An action of
 * "#Ignore#" assigns one level to every action of its category.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.monitor.Constants;
import com.lenovo.lps.reaper.sdk.monitor.Constants.LevelConfig.Level;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件等级策略配置项
 */
final class PriorityConfig implements ConfigItem {

    private static String TAG = "PriorityConfig";
    // HashMap<Category,HashMap<Action,Prio>>
    private ConcurrentHashMap<String, HashMap<String, Integer>> priorityMap = new ConcurrentHashMap<String, HashMap<String, Integer>>();

    @Override
    public void reset() {
        priorityMap.clear();
    }

    /**
     * 解析事件等级字符串（等级、Category、Action）后覆盖设置
     */
    @Override
    public void update(String key, String value) {
        // A value with fewer than three parts or a non-numeric level is logged and ignored; a
        // repeat of the same category and action overwrites its level.
        String[] values = value.split(":");
        try {
            int prio = Integer.parseInt(values[0]);
            String category = values[1];
            String action = values[2];
            if (priorityMap.containsKey(category)) {
                priorityMap.get(category).put(action, prio);
            } else {
                HashMap<String, Integer> actionMap = new HashMap<String, Integer>();
                actionMap.put(action, prio);
                priorityMap.put(category, actionMap);
            }
            SdkLog.logDebug(TAG, key
                    + " Prio:" + prio + " "
                    + category + ":" + action);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean accepts(String category) {
        return "EventPriority".equals(category);
    }

    /**
     * 获取事件等级
     * 
     * @return 事件等级
     */
    public Level getPriority(String cate, String act) {
        // An unknown category keeps the default level. So does an action missing from a category
        // without #Ignore#: the lookup gives null, intValue throws, and the catch swallows it. The
        // int then becomes a Level by ordinal, so level 1 gives Level.values()[1].
        int intLevel = Constants.DetectConfig.DefaultLevel.level;
        try {
            if (priorityMap.containsKey(cate)) {
                HashMap<String, Integer> actionMap = priorityMap.get(cate);
                if (actionMap.containsKey("#Ignore#")) {
                    intLevel = actionMap.get("#Ignore#").intValue();
                } else {
                    intLevel = actionMap.get(act).intValue();
                }
            }
        } catch (Exception e) {
        }
        return Level.values()[intLevel];
    }
}
