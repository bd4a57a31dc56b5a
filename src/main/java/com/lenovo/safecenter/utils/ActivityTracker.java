package com.lenovo.safecenter.utils;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/**
 * Page and event tracking of the screens, handed to the analytics tracker: pages by their class
 * name, events as (category, action, label).
 */
public final class ActivityTracker {
    private ActivityTracker() {
    }

    public static void trackResume(Context page) {
        AnalyticsTracker.trackPageResume(page);
    }

    public static void trackPause(Context page) {
        AnalyticsTracker.trackPagePause(page);
    }

    private static void event(String category, String action, String label) {
        AnalyticsTracker.trackEvent(category, action, label);
    }

    public static void goToCallSettings(Context context) {
        event("AppManager", "goToCallSettings", null);
    }

    public static void goToSettings(Context context) {
        event("AppManager", "goToSettings", null);
    }

    public static void logCloudSyncOpened(Context context) {
        event("Tools", "openCloudSync", null);
    }

    public static void logDownloadOpened(Context context) {
        event("Tools", "downloadPowerCenter", null);
    }

    public static void markPowerCenterOpened(Context context) {
        event("Tools", "openPowerCenter", null);
    }

    public static void markSuccess(Context context) {
        event("AntiTheft", "success", null);
    }

    public static void notifyNetEnabled(Context context) {
        event("Settings", "enableNet", null);
    }

    public static void onCancelData(Context context) {
        event("Traffic", "cancelData", null);
    }

    public static void onFeatureStarted(Context context) {
        event("HealthCheck", "contactBackup", null);
    }

    public static void onFlowDialogDismissed(Context context) {
        event("Traffic", "flowDialogDismissed", null);
    }

    public static void onKeepData(Context context) {
        event("Traffic", "keepData", null);
    }

    public static void recordAnyShareLaunch(Context context) {
        event("Tools", "openAnyShare", null);
    }

    public static void trackAccelerate(Context context) {
        event("Accelerate", "accelerate", null);
    }

    public static void trackClose(Context context) {
        event("Traffic", "closeData", null);
    }

    public static void trackFileShareLaunch(Context context) {
        event("Homepage", "openFileShare", null);
    }

    public static void trackOpen(Context context) {
        event("Traffic", "openData", null);
    }

    public static void trackRestoreDefaults(Context context) {
        event("AppManager", "restoreDefaults", null);
    }

    public static void trackSafeBackup(Context context) {
        event("Homepage", "openSafeBackup", null);
    }

    public static void trackSafePageOn(Context context) {
        event("SafePage", "on", null);
    }

    public static void trackToggle(Context context) {
        event("Traffic", "toggleData", null);
    }

    public static void onFlowVisibilityChanged(boolean on, Context context) {
        event("Settings", "flowVisible", String.valueOf(on));
    }

    public static void reportEnabled(boolean on, Context context) {
        event("AntiTheft", "enabled", String.valueOf(on));
    }

    public static void setDataFlowEnabled(boolean on, Context context) {
        event("FloatWindow", "dataFlow", String.valueOf(on));
    }

    public static void setEnabled(boolean on, Context context) {
        event("AntiTheft", "open", String.valueOf(on));
    }

    public static void setFlowVisible(boolean on, Context context) {
        event("Traffic", "flowVisible", String.valueOf(on));
    }

    public static void setRawEnabled(boolean on, Context context) {
        event("Traffic", "trafficEnabled", String.valueOf(on));
    }

    public static void trackAction(String packageName, Context context) {
        event("BootSpeed", "disableAutoRun", packageName);
    }

    public static void trackTrust(String packageName, Context context) {
        event("Permission", "trust", packageName);
    }
}
