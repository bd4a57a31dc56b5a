/*
 * Calendar arithmetic in the default time zone: the instant at the start of a day or a month, the
 * month or day of an instant, and month lengths. Each call builds its own Calendar, so calls share
 * no state. Months are returned as 1 to 12 by adding 1 to Calendar.MONTH.
 */
package zenderen.modulelib.netmonitor.task;

import java.util.Calendar;

/**
 * Calendar helpers of the traffic monitor. Months are 1-based (1 = January), as the callers count them.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /** Today at hour:minute, in milliseconds. */
    public static long getTodayTime(int hour, int minute) {
        // Starts from now, so only today's date is kept. Calendar is lenient by default, so hour
        // 24 rolls into the next day and minute 60 into the next hour.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The current month, 1 to 12. */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** The month (1 to 12) that holds time. */
    public static int getMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /** Midnight at the start of the day that holds time. */
    public static Long getDayStart(long time) {
        // The fields below the day are zeroed, so 14:35 on 9 March becomes 00:00 on 9 March. The
        // result is returned boxed as a Long.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Midnight at the start of the first day of the calendar month that holds time. */
    public static long getMonthStartTime(long time) {
        Calendar c = Calendar.getInstance();
        // The time of day is zeroed first, so only the day needs moving to 1.
        c.setTimeInMillis(getDayStart(time));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** Days in the given month (1-based) of this year; 0 is December of last year. */
    public static int getDaysInMonth(int month) {
        Calendar c = Calendar.getInstance();
        // Day 1 is set before the month, so today's day cannot overflow the target month. For
        // example, on 31 January, month 2 with day 31 would roll over to 3 March and report 31
        // days.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, month - 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysInCurrentMonth() {
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Whether this year has a 29 February. */
    public static boolean isLeapYear() {
        // Only a 366-day year has a maximum day of year above 365.
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR) > 365;
    }
}
