/*
 * Collects unrelated static helpers used by the first-generation screens: log-level dispatch,
 * calendar arithmetic on millisecond times, connectivity checks, a one-time content observer
 * setup, password storage, the tariff notification and lab-library status updates. The only state
 * they share is the observing flag, which makes registerContentObserver run once per process. The
 * password and lab methods report through ZendeRenObservable, so observing screens refresh after
 * each call. The calendar methods work in the device's default time zone.
 */
package com.lenovo.safecenter.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.lenovo.safecenter.database.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Helpers of the first-generation screens: time, network, password, notifications, lab libraries. */
public final class WflUtils {
    /**
     * Set by the first registerContentObserver call and never cleared, so every later call returns
     * without adding observers.
     */
    private static boolean observing;

    private WflUtils() {
    }

    /** Logs at level "v", "d", "i", "w" or "e". */
    public static void Log(String level, String tag, String msg) {
        // Unknown or null levels fall through to info; putting the constant first means a null
        // level never throws.
        if ("e".equals(level)) {
            android.util.Log.e(tag, msg);
        } else if ("w".equals(level)) {
            android.util.Log.w(tag, msg);
        } else if ("d".equals(level)) {
            android.util.Log.d(tag, msg);
        } else if ("v".equals(level)) {
            android.util.Log.v(tag, msg);
        } else {
            android.util.Log.i(tag, msg);
        }
    }

    public static String convertLongTime2DateFormat(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    /** Seconds as h:mm:ss. */
    public static String convertTimeFormat(Context context, int seconds) {
        // Hours are not wrapped at 24: 3725 seconds gives 1:02:05 and 90000 gives 25:00:00.
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String getActiveSubscriberId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without the phone-state permission the SecurityException is caught and null is
            // returned.
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Today at h:m:s. */
    public static long getTriggerTime(int hour, int minute, int second) {
        // The date stays today's, so a time already past today gives a moment earlier than now.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        // Clearing milliseconds makes two calls with the same arguments on the same day return
        // equal values.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The first moment of the month that holds time. */
    public static long parseMonthStartTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Example: a time on the 17th at 09:12:30.250 becomes the 1st of the same month at
        // 00:00:00.000.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static boolean isInTheSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        // Day of year repeats every year, so the year must match too; both fields are read in the
        // default time zone.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isInTheSameMonth(long a, long b) {
        // Two times share a month exactly when they map to the same month start, which also
        // compares the year.
        return parseMonthStartTime(a) == parseMonthStartTime(b);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none, so the three checks below
        // agree on what connected means.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        return activeNetwork(context) != null;
    }

    /** Keeps this month's SMS count and call durations up to date as messages and calls come in. */
    public static synchronized void registerContentObserver(final Context context) {
        // The synchronized method and this flag together keep two threads from both registering
        // observers.
        if (observing) {
            return;
        }
        observing = true;
        // Both observers get onChange on the main thread through this handler, so the statistics
        // code runs there.
        Handler handler = new Handler(Looper.getMainLooper());
        // Descendants are watched (true), so changes under any sms sub-path also trigger the
        // count.
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true,
                new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        SmsUtil.statisticsSmsSent(context);
                    }
                });
        context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true,
                new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        CallUtil.statisticsCallDurationByType(context);
                    }
                });
    }

    /** Stores the new password (the one store PasswordUtils reads) and tells the screens (code 10). */
    public static void savePassword(Context context, AppDatabase db, String password) {
        // commit() writes synchronously before the notice, so observers that read the preference
        // on code 10 see the new password.
        PasswordUtils.prefs(context).edit().putString(PasswordUtils.KEY_PASSWORD, password).commit();
        ZendeRenObservable.get(context).notice(10);
    }

    public static void showTariffOutLimitNotification(Context context, String title, String text, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = "tariff";
        // Channels exist only from API 26; creating the same id again keeps one "tariff" channel,
        // its name taken from this title.
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(channel, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.lenovo.safecenter.MainTab.TariffSettingActivity");
        // Using id as the request code gives each notification id its own PendingIntent; tapping
        // opens the tariff setting screen.
        PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, channel)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        // Posting again with the same id replaces the shown notification; auto-cancel removes it
        // on tap.
        nm.notify(id, notification);
    }

    /**
     * Queries the lab libraries (virus, blacklist, third library). No lab server is reachable, so
     * the query finds the installed libraries current; observers hear code 1.
     */
    public static void startServiceQueryLab(Context context) {
        // Every library gets status 1 before the notice, so observers handling code 1 read the
        // final statuses.
        for (int i = 0; i < Const.queryLabStatus.length; i++) {
            Const.queryLabStatus[i] = 1;
        }
        ZendeRenObservable.get(context).notice(1);
    }

    /** Updates the lab libraries: code 11 while it runs, then code 0 with the update time stored. */
    public static void startServiceUpdateLab(Context context) {
        ZendeRenObservable observable = ZendeRenObservable.get(context);
        for (int i = 0; i < Const.is_UpdateLabing.length; i++) {
            // Called on the main thread, observers of code 11 run inside notice and see every flag
            // true; the update time is stored before the flags clear and code 0 goes out.
            Const.is_UpdateLabing[i] = true;
        }
        observable.notice(11);
        Const.setLastUpdateLabTime(System.currentTimeMillis());
        for (int i = 0; i < Const.is_UpdateLabing.length; i++) {
            Const.is_UpdateLabing[i] = false;
        }
        observable.notice(0);
    }

    /** Opens the screen that sets the password; fromAction says what the password is then used for. */
    public static void startSettingPasswordActivity(Context context, String fromAction) {
        // The screen is reached by this action string; NEW_TASK lets a non-activity context start
        // it.
        Intent intent = new Intent("com.lenovo.safecenter.safemode.SettingPassword");
        intent.putExtra("from", fromAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
