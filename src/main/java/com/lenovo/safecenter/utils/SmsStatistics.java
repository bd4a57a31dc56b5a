/*
 * Exposes this month's sent-SMS count and the monthly limit, both read straight from Const.
 * getInstance initializes Const once, and load recounts and tells the screens.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;

/** This month's sent SMS against the monthly limit, as the charge screen shows them. */
public final class SmsStatistics {
    private static SmsStatistics instance;

    private SmsStatistics() {
    }

    /**
     * Lazy and synchronized: Const.init runs only on the first call, when the instance is created.
     */
    public static synchronized SmsStatistics getInstance(Context context) {
        if (instance == null) {
            Const.init(context);
            instance = new SmsStatistics();
        }
        return instance;
    }

    /** Counts again and tells the screens (code 3). */
    public static void load(Context context) {
        // statisticsSmsSent already notifies through ZendeRenObservable; this adds code 3 for
        // EventNotifier's observers.
        SmsUtil.statisticsSmsSent(context);
        EventNotifier.getInstance().notifySmsLimitChanged();
    }

    public static int getMonthUsedCount() {
        return Const.getSmsSendNumCurrMonth();
    }

    public static int getMonthLimit() {
        return Const.getMonthLimitSMS();
    }
}
