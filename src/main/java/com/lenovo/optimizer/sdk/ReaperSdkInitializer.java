/*
 * Keeps one shared instance whose creation initializes the analytics tracker with the first
 * supplied context.
 */
package com.lenovo.optimizer.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public final class ReaperSdkInitializer {

    private static ReaperSdkInitializer instance;

    private ReaperSdkInitializer(Context context) {

        // Skips init when the tracker already reports connected.
        if (!AnalyticsTracker.getInstance().isConnected()) {
            AnalyticsTracker.getInstance().init(context);
        }
    }

    public static ReaperSdkInitializer getInstance(Context context) {
        // Later calls ignore their context and return the existing instance.
        if (instance == null) {
            instance = new ReaperSdkInitializer(context);
        }
        return instance;
    }
}
