/*
 * Gives one shared entry to this month's stored call durations. getInstance makes sure Const is
 * initialized the first time it is asked for. load sums the call log again through CallUtil, which
 * stores the totals and posts code 4, and then signals EventNotifier as well. The getters only
 * read what was last stored, so they return 0 until a sum has run.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;

/** This month's call durations in seconds, as the charge screen shows them. */
public final class CallStatistics {
    private static CallStatistics instance;

    private CallStatistics() {
    }

    public static synchronized CallStatistics getInstance(Context context) {
        if (instance == null) {
            Const.init(context);
            instance = new CallStatistics();
        }
        return instance;
    }

    /** Sums again and tells the screens (code 4). */
    public static void load(Context context) {
        CallUtil.statisticsCallDurationByType(context);
        EventNotifier.getInstance().notifyCallDurationChanged();
    }

    public static int getIncomingDuration() {
        // Seconds from the last CallUtil run; 0 when none has been stored.
        return Const.getCallIncommingDurationCurrMonth();
    }

    public static int getOutgoingDuration() {
        return Const.getCallOutgoingDurationCurrMonth();
    }
}
