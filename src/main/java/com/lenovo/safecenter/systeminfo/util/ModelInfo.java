package com.lenovo.safecenter.systeminfo.util;

import android.os.Build;

/**
 * The phone's maker and model.
 */
public class ModelInfo {
    private static final ModelInfo INSTANCE = new ModelInfo();

    public static ModelInfo getInstance() {
        return INSTANCE;
    }

    public String getModelInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
