/*
 * Gathers static helpers for traffic monitoring: a shared single-thread executor, two UID lists,
 * alarm scheduling of the statistics service and a check on whether counting may run. initUidLists
 * must run before the lists are read, filling them from fixed package names and skipping any not
 * installed. startTrafficService and stopTrafficService build matching PendingIntents, so the stop
 * call cancels the alarm the start call set. shouldCountTraffic combines the API level,
 * isSystemApp and a root check from the application context.
 */
package zenderen.modulelib.netmonitor.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import galdevio.app.GaldevioContext;

public final class NetMonitorHelper {
    // counting tasks & data

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    // UIDs
    public final static ArrayList<Integer> safeCenterUids = new ArrayList<Integer>();
    /**
     * Filled by initUidLists from three service package names.
     */
    public final static ArrayList<Integer> serviceUids = new ArrayList<Integer>();

    public static ExecutorService getExecutor(){
        return executor;
    }

    public static boolean isSystemApp(Context context) {
        boolean isSystemApp = false;
        try{
            ApplicationInfo ai = context.getApplicationInfo();
            // Reads the flags of the context's own application, not of any other app; an exception
            // leaves the result false.
            isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM)!=0;
        }catch(Exception e){
            e.printStackTrace();
        }
        return isSystemApp;
    }



    /**
     * Collects the UIDs of the safe center packages and of the service packages.
     */
    public static void initUidLists(Context context) {
        // Each lookup has its own try, so a missing package skips only its UID. Entries are added
        // without clearing, so a second call appends duplicates; a null context leaves both lists
        // unchanged.
        if (context != null) {
            PackageManager mPackageManager = context.getPackageManager();
            ApplicationInfo mAppInfo = null;

            try {
                mAppInfo = mPackageManager.getApplicationInfo(
                        "com.lenovo.safecenter", 0);
                safeCenterUids.add(mAppInfo.uid);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                mAppInfo = mPackageManager.getApplicationInfo(
                        "com.lenovo.safecenter.plugin", 0);
                safeCenterUids.add(mAppInfo.uid);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                mAppInfo = mPackageManager.getApplicationInfo(
                        "com.lenovo.lsf.device", 0);

                serviceUids.add(mAppInfo.uid);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                mAppInfo = mPackageManager.getApplicationInfo(
                        "com.lenovo.ue.service", 0);

                serviceUids.add(mAppInfo.uid);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                mAppInfo = mPackageManager.getApplicationInfo(
                        "com.android.SDAC", 0);
                serviceUids.add(mAppInfo.uid);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether the first package of the given uid is disabled.
     */
    public static boolean isAppDisabled(int uid, Context context) {
        boolean disabled = false;
        if (context != null) {
            PackageManager pm = context.getPackageManager();

            String[] packagesForUid = pm.getPackagesForUid(uid);

            // Null or empty when no package is known for the uid, which leaves the result false.
            if (packagesForUid != null && packagesForUid.length > 0) {

                ApplicationInfo mAppInfo = null;
                try {
                    // Only the first package is checked, so for a uid shared by several packages
                    // the others are not looked at.
                    mAppInfo = pm.getApplicationInfo(packagesForUid[0], 0);
                    if (!mAppInfo.enabled) {
                        disabled = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
        return disabled;
    }

    /**
     * Schedules TrafficStatisticsService every minute.
     */
    public static void startTrafficService(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "zenderen.modulelib.netmonitor.TrafficStatisticsService");
        // Request code 0 and no flags; stopTrafficService builds an equal Intent, so PendingIntent
        // matching gives it the same one to cancel.
        PendingIntent focusIntent = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // First run is now, then every 60 000 ms; RTC alarms do not wake a sleeping device, so
        // runs wait until it wakes.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                60 * 1000, focusIntent);
    }

    /**
     * Cancels the scheduled TrafficStatisticsService.
     */
    public static void stopTrafficService(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setClassName(context, "zenderen.modulelib.netmonitor.TrafficStatisticsService");
        PendingIntent focusIntent = PendingIntent.getService(context, 0, intent, 0);
        am.cancel(focusIntent);
    }

    // Traffic is counted only above API 13, for a system app or a rooted device
    public static boolean shouldCountTraffic(Context context) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (isSystemApp(context)) {
                return true;
            } else {
                // Only a GaldevioContext application context can report root; any other gives
                // false.
                if(context.getApplicationContext() instanceof GaldevioContext){
                        GaldevioContext ctx = (GaldevioContext)context.getApplicationContext();
                    if (ctx.isRooted()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
