package com.lenovo.safecenter.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.lenovo.safecenter.antitheft.AntiTheftManager;
import com.lenovo.safecenter.sim.SimSerialStore;

/**
 * The app's shared settings and counters, kept in the default SharedPreferences.
 * {@link #init(Context)} binds them to the application context before any screen, service or receiver reads them.
 */
public final class Const {
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
    public static SharedPreferences mDefaultPreference;
    public static boolean isSystemApp;
    public static boolean pending;
    /** Whether the sent-SMS receiver also records the message. */
    public static boolean recordSentSms = true;
    /** Lab updates running: [0] virus library, [1] blacklist, [2] third library. */
    public static boolean[] is_UpdateLabing = new boolean[3];
    /** Result of the last lab query per library: 0 = a new version is available, 1 = up to date. */
    public static int[] queryLabStatus = {1, 1, 1};

    private static Context sContext;

    private Const() {
    }

    /** Start-up entry point: binds the stored settings to the application context. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sContext == app) {
            return;
        }
        sContext = app;
        mDefaultPreference = PreferenceManager.getDefaultSharedPreferences(sContext);
        String dir = sContext.getApplicationInfo().sourceDir;
        isSystemApp = dir != null && dir.contains("system/app");
    }

    static Context context() {
        return sContext;
    }

    private static boolean getBoolean(String key, boolean def) {
        return mDefaultPreference.getBoolean(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        mDefaultPreference.edit().putBoolean(key, value).commit();
    }

    private static int getInt(String key, int def) {
        return mDefaultPreference.getInt(key, def);
    }

    private static void putInt(String key, int value) {
        mDefaultPreference.edit().putInt(key, value).commit();
    }

    private static long getLong(String key, long def) {
        return mDefaultPreference.getLong(key, def);
    }

    private static void putLong(String key, long value) {
        mDefaultPreference.edit().putLong(key, value).commit();
    }

    // password and safe number: the password is the one PasswordUtils keeps

    public static boolean hasPassword() {
        return PasswordUtils.isPasswordSet(sContext);
    }

    public static String getPassword() {
        return PasswordUtils.getPassword(sContext);
    }

    /** The anti-theft safe number, as AntiTheftManager stores it in Settings.System. */
    public static String getSafe_mobile_number() {
        String number = Settings.System.getString(sContext.getContentResolver(), "safe_number_preference");
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        if (Settings.System.getInt(sContext.getContentResolver(), "number_jiami", -1) == 1) {
            return new SimSerialStore().decrypt(number, "CIPHER_KEY_PLACEHOLDER");
        }
        return number;
    }

    // protection switches (the old protection screens read them from the default settings as
    // "tariff" and "accessPInformation")

    public static boolean getProtectTrafficSwitchState() {
        return getBoolean("tariff", true);
    }

    public static void setProtectTrafficSwitchState(boolean on) {
        putBoolean("tariff", on);
    }

    public static boolean getProtectPeepSwitchState() {
        return getBoolean("accessPInformation", true);
    }

    public static void setProtecPeepSwitchState(boolean on) {
        putBoolean("accessPInformation", on);
    }

    public static boolean getProtectHarassSwitchState() {
        return getBoolean("protect_harass", true);
    }

    public static boolean getProtectVirusSwitchState(Context context) {
        return isAutoScanEnabled(context);
    }

    /** Anti-theft protection, the flag AntiTheftManager keeps. */
    public static boolean getProtectThiefSwitchState() {
        return isPhoneProtectOn();
    }

    public static boolean isPhoneProtectOn() {
        return sContext.getSharedPreferences("antitheft", Context.MODE_PRIVATE).getBoolean("theft_preference", false);
    }

    public static void enablePhoneProtect() {
        AntiTheftManager.getInstance(sContext).setFlag(0, true);
    }

    // traffic, SMS and calls of the current month

    /** Monthly traffic limit in MB. */
    public static String getMonthLimitTraffic() {
        return mDefaultPreference.getString("month_limit_traffic", "30");
    }

    public static void setMonthLimitTraffic(String mb) {
        mDefaultPreference.edit().putString("month_limit_traffic", mb).commit();
    }

    public static long getTodayUsedTraffic() {
        return getLong("today_used_traffic", 0);
    }

    public static void setTodayUsedTraffic(long bytes) {
        putLong("today_used_traffic", bytes);
    }

    public static long getMonthUsedTraffic() {
        return getLong("month_used_traffic", 0);
    }

    public static void setMonthUsedTraffic(long bytes) {
        putLong("month_used_traffic", bytes);
    }

    public static long getMonthFreeTraffic() {
        return getLong("month_free_traffic", 0);
    }

    public static void setMonthFreeTraffic(long bytes) {
        putLong("month_free_traffic", bytes);
    }

    public static int getProgressTrafficMonthUsed() {
        return getInt("progress_traffic_month_used", 0);
    }

    public static void setProgressTrafficMonthUsed(int progress) {
        putInt("progress_traffic_month_used", progress);
    }

    public static boolean isOutMonthLimitTrafficWarn() {
        return getBoolean("out_month_limit_traffic_warn", false);
    }

    public static void setOutMonthLimitTrafficWarn(boolean on) {
        putBoolean("out_month_limit_traffic_warn", on);
    }

    /** Monthly SMS limit; 0 means none is set. */
    public static int getMonthLimitSMS() {
        return getInt("month_limit_sms", 0);
    }

    public static void setMonthLimitSMS(int limit) {
        putInt("month_limit_sms", limit);
    }

    public static boolean isOutMonthLimitSMSWarn() {
        return getBoolean("out_month_limit_sms_warn", false);
    }

    public static void setOutMonthLimitSMSWarn(boolean on) {
        putBoolean("out_month_limit_sms_warn", on);
    }

    /** SMS sent this month; a count stored in an earlier month reads as 0. */
    public static int getSmsSendNumCurrMonth() {
        if (!WflUtils.isInTheSameMonth(getLong("sms_send_num_time", 0), System.currentTimeMillis())) {
            return 0;
        }
        return getInt("sms_send_num", 0);
    }

    public static void setSmsSendNumCurrMonth(int count) {
        putInt("sms_send_num", count);
    }

    public static void setSmsSendNumStatisticsTime(long time) {
        putLong("sms_send_num_time", time);
    }

    public static int getCallIncommingDurationCurrMonth() {
        return getInt("call_incoming_duration", 0);
    }

    public static int getCallOutgoingDurationCurrMonth() {
        return getInt("call_outgoing_duration", 0);
    }

    static void setCallDurationCurrMonth(int incoming, int outgoing) {
        mDefaultPreference.edit().putInt("call_incoming_duration", incoming)
                .putInt("call_outgoing_duration", outgoing).commit();
    }

    /** Marks the harassment log as seen: the unseen count starts again from 0. */
    public static void saveHarassLogsCount(Context context) {
        init(context);
        putInt("harass_count", 0);
    }

    // lab libraries and self-update

    /** Released builds update themselves through SUS; others query the lab libraries. */
    public static boolean isReleased() {
        return getBoolean("released", true);
    }

    public static void addEntrySafeCenterCount() {
        putInt("entry_safecenter_count", getInt("entry_safecenter_count", 0) + 1);
    }

    public static boolean hasNewVersionLab() {
        for (int status : queryLabStatus) {
            if (status == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAllNewVersionLab() {
        return !hasNewVersionLab() && getLastUpdateLabTime() != 0;
    }

    public static long getLastUpdateLabTime() {
        return getLong("last_update_lab_time", 0);
    }

    static void setLastUpdateLabTime(long time) {
        putLong("last_update_lab_time", time);
    }

    /** After a lab update every library is the newest. */
    public static void setQueryLabStatus() {
        for (int i = 0; i < queryLabStatus.length; i++) {
            queryLabStatus[i] = 1;
        }
    }

    public static long getDialogNoticeUpdateTime() {
        return getLong("dialog_notice_update_time", 0);
    }

    public static void setDialogNoticeUpdateTime(long time) {
        putLong("dialog_notice_update_time", time);
    }

    public static boolean is_auto_update() {
        return getBoolean("auto_update", true);
    }

    public static void setIs_auto_update(boolean on) {
        putBoolean("auto_update", on);
    }

    /** Index into the update_mode array. */
    public static int getAuto_update_mode() {
        return getInt("auto_update_mode", 0);
    }

    public static void setAuto_update_mode(int mode) {
        putInt("auto_update_mode", mode);
    }

    // features

    public static boolean isFeatureOn(Context context) {
        init(context);
        return getBoolean("feature_on", true);
    }

    public static void setFeatureOn(boolean on, Context context) {
        init(context);
        putBoolean("feature_on", on);
    }

    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public static boolean isAutoScanEnabled(Context context) {
        init(context);
        return getBoolean("auto_scan", true);
    }

    public static void setAutoScanEnabled(boolean on, Context context) {
        init(context);
        putBoolean("auto_scan", on);
    }
}
