/*
 * Maps integer result codes to user-visible label strings for display.
 */
package com.lenovo.safecenter.HealthCheck.model;

import android.content.Context;

import com.lenovo.safecenter.R;

import java.util.HashMap;

/**
 * 按检查结果代码索引的标签
 */
public final class Labels {

    /**
     * Each call builds a new map and reads the strings through the context, so labels follow its
     * current locale; codes outside 1 to 5 give null from get.
     */
    public static HashMap<Integer, String> buildLabels(Context context) {
        HashMap<Integer, String> labelsList = new HashMap<Integer, String>();
        labelsList.put(1,
                context.getString(R.string.label_soft_manager));
        labelsList.put(2,
                context.getString(R.string.label_antitheft));
        labelsList.put(3,
                context.getString(R.string.label_traffic));
        labelsList.put(4,
                context.getString(R.string.label_boot_speed));
        labelsList.put(5,
                context.getString(R.string.label_app_install));
        return labelsList;
    }

}
