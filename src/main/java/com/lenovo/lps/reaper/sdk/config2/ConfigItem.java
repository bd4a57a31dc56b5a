/*
 * Contract for a configuration entry: accepts selects the categories it handles, update applies
 * one value, and reset restores defaults.
 */
package com.lenovo.lps.reaper.sdk.config2;

interface ConfigItem {
    /**
     * 重置配置项
     */
    void reset();

    /**
     * 更新配置项
     */
    void update(String key, String value);

    /**
     * 配置项是否接受key类型
     */
    boolean accepts(String category);
}
