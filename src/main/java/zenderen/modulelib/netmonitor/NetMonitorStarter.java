/*
 * Starts the traffic-monitoring module on a given Context. startMonitoring schedules three
 * repeating service alarms and takes a one-time baseline of device and per-app byte counters. It
 * then rebuilds firewall rules once, caches each slot's billing day in GlobalNetState, sets a
 * static height scale for short screens and calls TrafficMigrator.migrate. The once-only steps are
 * guarded by flags in NetPreferences, so a repeat call skips the baseline and firewall steps but
 * reschedules the alarms and refreshes the cached SIM values.
 */
package zenderen.modulelib.netmonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.DisplayMetrics;
import android.util.Log;

import java.sql.SQLException;
import java.util.List;

import zenderen.modulelib.netmonitor.database.DailyTrafficHistoryDao;
import zenderen.modulelib.netmonitor.database.DailyTrafficHistoryStatsData;
import zenderen.modulelib.netmonitor.database.DailyTrafficStatsDao;
import zenderen.modulelib.netmonitor.netstats.Firewall;
import zenderen.modulelib.netmonitor.netstats.IptablesFirewall;
import zenderen.modulelib.netmonitor.sms.GlobalNetState;
import zenderen.modulelib.netmonitor.sms.NetPreferences;
import zenderen.modulelib.netmonitor.sms.SimPreferences;
import zenderen.modulelib.netmonitor.task.TimeUtils;
import zenderen.modulelib.sim.SimcardInfo;

public final class NetMonitorStarter {
    /**
     * Re-fetched from NetMonitorManager.getInstance in each method before use; nothing else is
     * kept between calls.
     */
    private NetMonitorManager trafficManager;

    /**
     * Only code in this package can construct it, because the class is final and the constructor
     * protected.
     */
    protected NetMonitorStarter() {
    }

    public final void startMonitoring(Context context) {
        AlarmManager alarm = (AlarmManager)context.getSystemService("alarm");
        Intent i = new Intent();
        i.setAction("com.lenovo.safecenter.notice.traffic.ui.service.RTC");
        // All three alarms use request code 0, but they stay distinct PendingIntents because their
        // Intent actions differ. Registering a matching PendingIntent again replaces its earlier
        // alarm instead of adding another.
        PendingIntent sendercurrent = PendingIntent.getService(context, 0, i, 0);
        // The first trigger comes from TimeUtils.getTodayTime for the given hour and minute. The
        // three alarms share one repeat interval and differ only in action and start time.
        alarm.setRepeating(0, TimeUtils.getTodayTime(18, 30), 0x5265c00L, sendercurrent);

        alarm = (AlarmManager)context.getSystemService("alarm");
        i = new Intent();
        i.setAction("com.lenovo.safecenter.traffic.service.RTC");
        sendercurrent = PendingIntent.getService(context, 0, i, 0);
        alarm.setRepeating(0, TimeUtils.getTodayTime(23, 59), 0x5265c00L, sendercurrent);

        alarm = (AlarmManager)context.getSystemService("alarm");
        i = new Intent();
        i.setAction("com.lenovo.safecenter.deletetraffic.service.RTC");
        sendercurrent = PendingIntent.getService(context, 0, i, 0);
        alarm.setRepeating(0, TimeUtils.getTodayTime(0, 1), 0x5265c00L, sendercurrent);

        // Runs before the firewall block and does nothing after the first run, because of the
        // first-run flag.
        saveDailyTraffic(context);

        NetPreferences netPrefs = NetPreferences.create(context);
        // The firewall rebuild happens once. The flag is set after the block even when the store
        // is not an IptablesFirewall, so later starts skip it either way.
        if(!netPrefs.isIptablesExtended()) {
            trafficManager = NetMonitorManager.getInstance();
            Firewall mNetAppStore = trafficManager.getNetAppStore(context);
            // Order matters: existing output rules are cleared and flushed and the store is reset
            // before the saved mobile and Wi-Fi UID selections are applied on top.
            if(mNetAppStore instanceof IptablesFirewall) {
                ((IptablesFirewall)mNetAppStore).clearOutputRules();
                ((IptablesFirewall)mNetAppStore).flushRules();
                mNetAppStore.resetRules();
                String TRAFFIC_SELECTED_UIDS_KEY = "selected uids";
                // Both selections default to an empty string when nothing was stored. They are
                // read under the same key from two different preference files.
                String selectedMobileUid = context.getSharedPreferences("system info", 0).getString(TRAFFIC_SELECTED_UIDS_KEY, "");
                String selectedWifiUid = context.getSharedPreferences("wlan info", 0).getString(TRAFFIC_SELECTED_UIDS_KEY, "");
                ((IptablesFirewall)mNetAppStore).applyUidRules(selectedMobileUid, selectedWifiUid);
            }
            netPrefs.markIptablesExtended();
        }

        initSimSettings(context);

        // heightScale is a static field, changed only for screens at most 500 pixels tall; taller
        // screens keep whatever value it already holds.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int h = dm.heightPixels;
        if (h <= 500) {
            DailyTrafficStatsDao.heightScale = 80;
        }

        new TrafficMigrator(context).migrate(context);
    }

    /**
     * Runs only while the first-run flag is set. It stores one whole-device baseline row (uid -1)
     * and one row per enabled app that holds the INTERNET permission.
     */
    private void saveDailyTraffic(Context context) {
        NetPreferences sharePreferences = NetPreferences.create(context);
        if(sharePreferences.isFirstRun()) {
            trafficManager = NetMonitorManager.getInstance();
            // The flag is cleared before any counter is read, so a failure further down is not
            // retried on the next start.
            sharePreferences.clearFirstRun();
            long mTotalMobileTraffic = TrafficStats.getMobileRxBytes()
                    + TrafficStats.getMobileTxBytes();

            // Wi-Fi is estimated as all traffic minus mobile traffic: with a total receive plus
            // send of 900 bytes and mobile traffic of 300, the Wi-Fi snapshot is 600.
            long mTotalWifiTraffic = TrafficStats.getTotalRxBytes()
                    + TrafficStats.getTotalTxBytes()
                    - mTotalMobileTraffic;

            DailyTrafficHistoryDao mDailyTrafficHistoryStatsDao = new DailyTrafficHistoryDao(context);
            try {
                // Uid -1 addresses the whole-device record. Both snapshots on the returned row are
                // overwritten right after, and then the row is saved.
                DailyTrafficHistoryStatsData mHistoryData = mDailyTrafficHistoryStatsDao.getOrResetHistory(-1,
                        mTotalMobileTraffic, mTotalWifiTraffic);
                mHistoryData.setMobileHistoryTraffic(mTotalMobileTraffic);
                mHistoryData.setWifiHistoryTraffic(mTotalWifiTraffic);

                // An update count of 0 means no row was written; it is only logged. A SQLException
                // is printed and also does not stop the per-app pass.
                if (mDailyTrafficHistoryStatsDao.update(mHistoryData) == 0) {
                    Log.w("TrafficStatisticsByLocal",
                            "Update daily traffic history statistics data Failed");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            PackageManager pkgmanager = context.getPackageManager();
            List<ApplicationInfo> installed = pkgmanager
                    .getInstalledApplications(0);
            mDailyTrafficHistoryStatsDao = new DailyTrafficHistoryDao(
                    context);
            for (ApplicationInfo applicationInfo : installed) {
                // Skips disabled apps and apps not granted INTERNET, where checkPermission returns
                // a nonzero value.
                if (pkgmanager.checkPermission(
                        "android.permission.INTERNET",
                        applicationInfo.packageName) != 0
                        || !applicationInfo.enabled) {
                    continue;
                }

                try {
                    long mAppMobileTraffic = TrafficStats
                            .getUidRxBytes(applicationInfo.uid)
                            + TrafficStats.getUidTxBytes(applicationInfo.uid);

                    // Per-app counters cover every interface, so both snapshots start at the
                    // same total.
                    DailyTrafficHistoryStatsData mHistoryData = mDailyTrafficHistoryStatsDao
                            .getOrResetHistory(applicationInfo.uid,
                                    mAppMobileTraffic, -1);

                    mHistoryData.setMobileHistoryTraffic(mAppMobileTraffic);
                    mHistoryData.setWifiHistoryTraffic(mAppMobileTraffic);

                    // Rows are updated only for apps with a positive byte total; apps with zero or
                    // negative totals are not written.
                    if (mAppMobileTraffic > 0
                            && mDailyTrafficHistoryStatsDao.update(mHistoryData) == 0) {
                        Log.w("TrafficStatisticsByLocal",
                                "Update App daily traffic history statistics data Failed");
                    }
                } catch (SQLException e) {
                    // A database error for one app is logged, and the loop moves on to the next
                    // app.
                    Log.e("TrafficStatisticsByLocal",
                            "NetAppTrafficStatistics Error: ", e);
                }
            }
        }
    }

    /**
     * Copies the stored billing day for slots 0 and 1, plus the stored boot flag, into the static
     * GlobalNetState fields; saveMonthlyQuota later compares against those cached days.
     */
    public final void initSimSettings(Context context) {
        trafficManager = NetMonitorManager.getInstance();
        SimcardInfo[] simcards = new SimcardInfo[] {
            trafficManager.getSimcardInSlot(context, 0, false),
            trafficManager.getSimcardInSlot(context, 1, false)
        };

        // If a slot yields null, create falls back to the common preference file, whose billing
        // day defaults to 1.
        SimPreferences sp0 = SimPreferences.create(context, simcards[0]);
        SimPreferences sp1 = SimPreferences.create(context, simcards[1]);
        GlobalNetState.setBalanceDaySim1(sp0.getBalanceSheetDate());
        GlobalNetState.setBalanceDaySim2(sp1.getBalanceSheetDate());
        NetPreferences preferences = NetPreferences.create(context);
        GlobalNetState.setIpoBootBug(preferences.hasIpoBootBug());
    }
}
