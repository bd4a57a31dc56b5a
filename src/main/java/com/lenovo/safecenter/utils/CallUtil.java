/*
 * Reads the system call log for calls since the start of the month, adds up their durations by
 * direction, stores both totals through Const and then posts code 4 so screens reload.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

/** Sums this month's call durations from the call log. */
public final class CallUtil {
    private CallUtil() {
    }

    /** Stores this month's incoming and outgoing seconds and tells the screens (code 4). */
    public static void statisticsCallDurationByType(Context context) {
        Const.init(context);
        // Only rows whose DATE in milliseconds is at or after this start time are read; the time
        // is passed as a string selection argument.
        long monthStart = WflUtils.parseMonthStartTime(System.currentTimeMillis());
        int incoming = 0;
        int outgoing = 0;
        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.TYPE, CallLog.Calls.DURATION}, CallLog.Calls.DATE + " >= ?",
                new String[]{String.valueOf(monthStart)}, null);
        // With a null cursor the loop is skipped, so zeros are stored and replace the earlier
        // totals.
        if (c != null) {
            while (c.moveToNext()) {
                // Columns follow the projection: 0 is TYPE and 1 is DURATION. Missed and other
                // types add nothing, so incoming calls of 60 s and 30 s plus one outgoing call of
                // 45 s store 90 and 45.
                if (c.getInt(0) == CallLog.Calls.INCOMING_TYPE) {
                    incoming += c.getInt(1);
                } else if (c.getInt(0) == CallLog.Calls.OUTGOING_TYPE) {
                    outgoing += c.getInt(1);
                }
            }
            c.close();
        }
        // The totals are stored before the notice so listeners read the new values.
        Const.setCallDurationCurrMonth(incoming, outgoing);
        ZendeRenObservable.get(context).notice(4);
    }
}
