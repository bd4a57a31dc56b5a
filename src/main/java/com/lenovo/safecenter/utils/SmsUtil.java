/*
 * Counts the messages in the sent box dated from the start of the current month. It stores the
 * count and the counting time in Const, then tells ZendeRenObservable's listeners.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Counts the SMS sent this month from the sent box. */
public final class SmsUtil {
    private SmsUtil() {
    }

    /** Stores this month's count of sent SMS and tells the screens (code 3). */
    public static void statisticsSmsSent(Context context) {
        Const.init(context);
        long monthStart = WflUtils.parseMonthStartTime(System.currentTimeMillis());
        int count = 0;
        Cursor c = context.getContentResolver().query(Uri.parse("content://sms/sent"), new String[]{"_id"},
                "date >= ?", new String[]{String.valueOf(monthStart)}, null);
        // A null cursor stores 0 as this month's count.
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        Const.setSmsSendNumCurrMonth(count);
        // Records when the count was taken, next to the count itself.
        Const.setSmsSendNumStatisticsTime(System.currentTimeMillis());
        ZendeRenObservable.get(context).noticeRefreshSmsSentNumCurrMonth();
    }
}
