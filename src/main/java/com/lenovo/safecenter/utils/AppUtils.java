/*
 * Keeps the app-wide event counters in static fields that other code raises and the notification
 * and tiles read, and answers status questions from the settings Const holds. init must run before
 * anything that uses the stored context or preferences. Only its first call initializes Const,
 * takes its application context and restores harassCount from the "harass_count" preference; every
 * call works out the popup offset again. saveHarassCount writes harassCount back under that key,
 * the same one Const.saveHarassLogsCount sets to 0.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.provider.Settings;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.util.AntiTapLog;

import java.util.HashMap;
import java.util.Map;

import zenderen.baseui.notification.NotificationHelper;

/**
 * The event counters behind the status notification and the home tiles (blocked calls and SMS,
 * tariff and privacy events, unseen harassment logs), and the checks the health items ask for.
 * {@link #init(Context)} binds it to the application context and loads the stored harassment count.
 */
public final class AppUtils {
    /**
     * Of these counters, this class loads and saves only harassCount; the others start at 0 in
     * each process as far as this class goes.
     */
    public static int tariffCount;
    public static int privacyCount;
    public static int blockedSmsCount;
    public static int blockedCallCount;
    public static int harassCount;
    public static int newLogCount;
    public static int newAlertCount;
    public static int newInterceptCount;
    public static int pendingLogCount;
    public static int pendingAlertCount;
    /** The latest log of each kind ("tariff", "privacy"); the notification names the newer one. */
    public static final Map<String, AntiTapLog> eventRecords = new HashMap<String, AntiTapLog>();

    /**
     * Created once by the first init call and returned by every later one.
     */
    private static AppUtils instance;
    /**
     * Null until init runs; refreshNotification and getSafeInputState read it, so calling them
     * before init fails.
     */
    private static Context sContext;
    private static int popupOffsetX;

    private AppUtils() {
    }

    /**
     * Synchronized, so two first calls on different threads cannot both load the stored count.
     */
    public static synchronized AppUtils init(Context context) {
        if (instance == null) {
            // Const.init has to come first, because Const.context() and mDefaultPreference are
            // only set there.
            Const.init(context);
            sContext = Const.context();
            harassCount = Const.mDefaultPreference.getInt("harass_count", 0);
            instance = new AppUtils();
        }
        // A menu popup under the title bar's right-hand button is shifted left by a third of the screen.
        popupOffsetX = -sContext.getResources().getDisplayMetrics().widthPixels / 3;
        return instance;
    }

    /** Keeps the unseen harassment count (the same store that Const.saveHarassLogsCount clears). */
    public static void saveHarassCount(Context context) {
        // init makes sure mDefaultPreference is set; commit writes the value before returning.
        init(context);
        Const.mDefaultPreference.edit().putInt("harass_count", harassCount).commit();
    }

    /** Posts the status notification again from the current counters. */
    public static void refreshNotification() {
        NotificationHelper.updateTrafficNotification(sContext);
    }

    public static String getTariffInfo(Context context) {
        return context.getString(R.string.notify_tariff_info, tariffCount);
    }

    public static String getPrivacyInfo(Context context) {
        return context.getString(R.string.notify_privacy_info, privacyCount);
    }

    public static String getBlockedInfo(Context context) {
        return context.getString(R.string.notify_blocked_info, blockedCallCount, blockedSmsCount);
    }

    /** All events not yet seen. */
    public static int getCount() {
        // The new*, pending* and alert counters are not part of the sum: tariff 2, privacy 1, SMS
        // 0, calls 3 and harassment 4 give 10.
        return tariffCount + privacyCount + blockedSmsCount + blockedCallCount + harassCount;
    }

    /** 1 where the system offers the safe input method (its switch exists), else 0. */
    public static int getSafeInputState() {
        // Only the switch's presence is checked, so any stored value, even "0", gives 1.
        return Settings.System.getString(sContext.getContentResolver(), "safeinputmethod_on") != null ? 1 : 0;
    }

    /** The laboratory modes are on once the lab manager has started them. */
    public static boolean isLabEnabled() {
        return Const.mDefaultPreference.getBoolean("lab_enabled", false);
    }

    /** Anti-tapping watches other apps, which only a system install may do. */
    public static boolean isAntiTappingSupported() {
        // Const.init sets this flag when the APK path contains "system/app".
        return Const.isSystemApp;
    }

    public static int getPopupOffsetX() {
        return popupOffsetX;
    }

    /** Health-check fix: turns traffic (data usage) protection back on. */
    public void resetDataLimit() {
        Const.setProtectTrafficSwitchState(true);
    }

    /** Health-check fix: the password item is no longer reported. */
    public void disablePasswordCheck() {
        Const.mDefaultPreference.edit().putBoolean("password_check", false).commit();
    }
}
