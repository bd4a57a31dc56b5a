/*
 * Records daily mobile and Wi-Fi traffic from the system TrafficStats counters, both for the whole
 * device and for each app uid, and builds the traffic lists and quota events shown to the UI. Each
 * counter reading is compared with a stored snapshot from the previous run, and only the
 * difference is added to today's database row. After that the snapshot is moved to the new
 * reading. updateAllTraffic does the device-wide pass and then always runs the per-app pass. For
 * mobile traffic it also works out monthly usage against the SIM's quota and posts notices through
 * EventBus. The list methods refresh the per-app rows first and then read them back, merged by
 * uid.
 */
package zenderen.modulelib.netmonitor.netstats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import galdevio.event.EventBus;
import zenderen.modulelib.netmonitor.database.DailyNetAppTrafficDao;
import zenderen.modulelib.netmonitor.database.DailyNetAppTrafficStatsData;
import zenderen.modulelib.netmonitor.database.DailyTrafficHistoryDao;
import zenderen.modulelib.netmonitor.database.DailyTrafficHistoryStatsData;
import zenderen.modulelib.netmonitor.database.DailyTrafficStatsData;
import zenderen.modulelib.netmonitor.database.DailyTrafficStatsDao;
import zenderen.modulelib.netmonitor.model.DailyLimit;
import zenderen.modulelib.netmonitor.model.MonthlyPlan;
import zenderen.modulelib.netmonitor.model.SimInfo;
import zenderen.modulelib.netmonitor.model.TrafficQuota;
import zenderen.modulelib.netmonitor.model.TrafficSettings;
import zenderen.modulelib.netmonitor.sms.GlobalNetState;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.netmonitor.sms.SimPreferences;
import zenderen.modulelib.netmonitor.task.NetMonitorHelper;
import zenderen.modulelib.netmonitor.task.NetworkUtil;
import zenderen.modulelib.netmonitor.task.TimeUtils;
import zenderen.modulelib.sim.SimcardInfo;
import zenderen.modulelib.sim.SimcardManager;

/**
 * Rows are keyed by network type. The key is "wifi" for Wi-Fi, and for mobile data it is the
 * default SIM's IMSI, so each SIM keeps its own daily totals.
 */
public final class TrafficStatisticsManager implements TrafficStatsApi
{
    private final TrafficInfoFactory trafficCalculator = new TrafficInfoFactory();
    /**
     * Holds the SIM-specific corrections: the initial correction request, calibration of the
     * locally summed monthly total, user-entered corrections, and rescheduling.
     */
    private final TrafficCorrector simTrafficUpdater = new SimTrafficCorrector();
    /**
     * The three DAOs share one Context and hold per-type daily totals, counter snapshots (keyed by
     * uid, with -1 for the whole device) and per-app daily totals.
     */
    private final DailyTrafficStatsDao dailyTrafficStatsDao;
    private final DailyTrafficHistoryDao dailyTrafficHistoryDao;
    private final DailyNetAppTrafficDao dailyNetAppTrafficDao;

    public TrafficStatisticsManager(Context ctx)
    {
        dailyTrafficStatsDao = new DailyTrafficStatsDao(ctx);
        dailyTrafficHistoryDao = new DailyTrafficHistoryDao(ctx);
        dailyNetAppTrafficDao = new DailyNetAppTrafficDao(ctx);
    }

    @Override
    public final SimPreferences getSimPreferences(Context ctx, SimcardInfo simcardInfo)
    {
        return SimPreferences.create(ctx, simcardInfo);
    }

    /**
     * Hands the SIM over for correction, so the local monthly total can later be adjusted by
     * simTrafficUpdater.
     */
    @Override
    public final void initSim(Context ctx, SimcardInfo simcardInfo)
    {
        simTrafficUpdater.sendCorrectionToService(ctx, simcardInfo);
    }

    /**
     * Only the currently connected network type is credited with the device-wide growth since the
     * last run. The branch is chosen by getNetworkType: "wifi" goes to the Wi-Fi branch, and any
     * other non-null value (an IMSI or the global state) goes to the mobile branch.
     */
    @Override
    public final void updateAllTraffic(Context ctx)
    {
        String netType = getNetworkType(ctx);

        // With no known network type the device-wide pass is skipped, but the per-app pass below
        // still runs, and it returns early on null too.
        if (netType == null) { }
        else {
            if ("wifi".equalsIgnoreCase(netType)) {
                // 统计并保存wifi流量使用情况, 通过EventBus通知UI
                try {
                    // TrafficStats counters are cumulative since boot, so they are turned into
                    // daily figures only through the snapshot difference below.
                    long gprsReceive = TrafficStats.getMobileRxBytes();
                    long gprsTransmit = TrafficStats.getMobileTxBytes();
                    long gprsTotal = gprsReceive + gprsTransmit;

                    // wifi traffic = total traffic - mobile traffic
                    long wifiTotal = (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) - gprsTotal;

                    // Snapshot row -1 holds the device-wide mobile and Wi-Fi counters. Both
                    // current readings are passed in with the request.
                    DailyTrafficHistoryStatsData historyStatsData = dailyTrafficHistoryDao.getOrResetHistory(-1, gprsTotal, wifiTotal);
                    DailyTrafficStatsData wifiDailyStats = dailyTrafficStatsDao.getTodayStats("wifi");
                    // Adds the growth since the last snapshot to today's Wi-Fi total. For example,
                    // a snapshot of 5,000,000, a reading of 5,300,000 and a stored total of
                    // 1,000,000 give 1,300,000.
                    wifiDailyStats.setTrafficTotal(wifiTotal - historyStatsData.getWifiHistoryTraffic() + wifiDailyStats.getTrafficTotal());

                    // update wifi traffic history
                    historyStatsData.setWifiHistoryTraffic(wifiTotal);
                    // Only the Wi-Fi snapshot moves here, so the mobile counter's growth stays
                    // pending in the snapshot until a mobile pass runs.
                    int result = dailyTrafficHistoryDao.update(historyStatsData);
                    if (result == 0) Log.w("TrafficStatisticsByLocal", "Update daily traffic history statistics data Failed");

                    // update wifi traffic stats
                    result = dailyTrafficStatsDao.saveAndUpdateHeight(wifiDailyStats);
                    if (result == 0) Log.w("TrafficStatisticsByLocal", "Update daily traffic statistics data Failed");

                    // The UI receives today's Wi-Fi total and the period total for the "wifi" key.
                    TrafficQuota trafficQuota = new TrafficQuota(
                            wifiDailyStats.getTrafficTotal(),
                            dailyTrafficStatsDao.getPeriodTotal("wifi"));
                    EventBus.getDefault().post(trafficQuota);
                }
                catch (SQLException e) {
                    Log.e("TrafficStatisticsByLocal", "Statistics Wifi Traffic Error", e);
                }
            } else {
                // The default SIM supplies the IMSI key and the per-SIM settings. Without it,
                // nothing is recorded for mobile data.
                SimcardInfo simcardInfo = SimcardManager.create(ctx).getSimcardInfo(ctx, false);
                if (simcardInfo == null) {
                    Log.w("TrafficStatisticsByLocal", "Statistics mobileTraffic, but default simcardInfo == null");
                } else {
                    MonthlyPlan monthlyPlan = null;
                    SimInfo simInfo = null;

                    // The monthly quota comes from the SIM's settings. A zero quota later makes
                    // the progress 0.
                    MonthlyQuota monthlyQuota = TrafficInfoFactory.buildLimitInfo(ctx, simcardInfo);
                    SimPreferences simPrefs = SimPreferences.create(ctx, simcardInfo);

                    try {
                        long monthlyQuotaBytes = monthlyQuota.getMonthlyQuotaBytes();

                        long gprsReceive = TrafficStats.getMobileRxBytes();
                        long gprsTransmit = TrafficStats.getMobileTxBytes();
                        long gprsTotal = gprsReceive + gprsTransmit;

                        long wifiTotal = (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()) - gprsTotal;
                        DailyTrafficHistoryStatsData historyStatsData = dailyTrafficHistoryDao.getOrResetHistory(-1, gprsTotal, wifiTotal);

                        DailyTrafficStatsData trafficStatsData = dailyTrafficStatsDao.getTodayStats(simcardInfo.getImsi());
                        // Same difference rule as the Wi-Fi branch, using the mobile snapshot and
                        // today's row keyed by this SIM's IMSI.
                        trafficStatsData.setTrafficTotal(gprsTotal - historyStatsData.getMobileHistoryTraffic() + trafficStatsData.getTrafficTotal());

                        // update gprs & wifi traffic history totals
                        historyStatsData.setMobileHistoryTraffic(gprsTotal);
                        // In this branch both snapshots are advanced, so Wi-Fi growth seen during
                        // mobile use is dropped rather than credited later.
                        historyStatsData.setWifiHistoryTraffic(wifiTotal);
                        int result = dailyTrafficHistoryDao.update(historyStatsData);
                        if (result == 0) Log.w("TrafficStatisticsByLocal", "Update daily traffic history statistics data Failed");

                        // update daily traffic
                        result = dailyTrafficStatsDao.saveAndUpdateHeight(trafficStatsData);
                        if (result == 0) Log.w("TrafficStatisticsByLocal", "Update daily traffic statistics data Failed");

                        TrafficUsage usage = new TrafficUsage();
                        usage.setTotalToday(trafficStatsData.getTrafficTotal());
                        // The locally summed period total passes through simTrafficUpdater, which
                        // may apply a stored correction before it becomes the monthly usage.
                        usage.setTotalMonthly(simTrafficUpdater.calibrateMonthlyUsage(ctx, simcardInfo, dailyTrafficStatsDao.getPeriodTotal(simcardInfo.getImsi())));
                        usage.setLimitQuota(monthlyQuotaBytes);
                        // This goes negative once the quota is exceeded. For example, a quota of
                        // 1000 and usage of 1200 leave -200, and that negative value triggers the
                        // over-limit notice below.
                        usage.setFreeMonthly(monthlyQuotaBytes - usage.getTotalMonthly());
                        // This is an integer percentage. For example, 950 used of 1000 gives 95,
                        // and 1200 of 1000 gives 120. A quota of 0 gives 0 instead of dividing by
                        // zero.
                        usage.setUsedProgress((monthlyQuotaBytes == 0L) ? 0 : (int) (usage.getTotalMonthly() * 100L / monthlyQuotaBytes));

                        Log.i("TrafficStatisticsByLocal", "today use = " + usage.getTotalToday() + ", month use = " + usage.getTotalMonthly());

                        // save simsettings
                        simPrefs.setTodayUsedTraffic(usage.getTotalToday());
                        simPrefs.setMonthUsedTraffic(usage.getTotalMonthly());
                        simPrefs.setMonthFreeTraffic(usage.getFreeMonthly());
                        simPrefs.setTrafficProgress(usage.getUsedProgress());

                        // 预算更新事件通知给UI
                        TrafficSettings trafficSettings = new TrafficSettings();
                        trafficSettings.setRemainingThisMonth(usage.getFreeMonthly());
                        trafficSettings.setUsedThisMonth(usage.getTotalMonthly());
                        trafficSettings.setUsedToday(usage.getTotalToday());
                        trafficSettings.setUsedProgress(usage.getUsedProgress());

                        // 未设置
                        if (!monthlyQuota.hasQuota()) trafficSettings.status = TrafficSettings.TrafficState.TRAFFIC_LIMIT_NOT_SET;

                        EventBus.getDefault().post(trafficSettings);

                        // A negative daily limit turns this check off. A limit of 0 or more is
                        // compared with today's usage.
                        long dailyLimitBytes = TrafficInfoFactory.buildWarningInfo(ctx, simcardInfo).getDailyQuotaBytes();

                        // The notice fires once per day, because isTodayNotified blocks repeats
                        // until the SIM settings clear it.
                        if ((dailyLimitBytes >= 0L) && (!simPrefs.isTodayNotified()) && (usage.getTotalToday() >= dailyLimitBytes)) {
                            DailyLimit dailyReached = new DailyLimit();
                            dailyReached.setSlot(simcardInfo.getSlot());
                            dailyReached.setImsi(simcardInfo.getImsi());
                            dailyReached.setDailyLimit(dailyLimitBytes);

                            simPrefs.markTodayNotified();
                            EventBus.getDefault().post(dailyReached);
                        }

                        // 10%提醒
                        if ((simPrefs.isMonthFreeNotice()) && (!simPrefs.isMonthAlarmed()) && (usage.getUsedProgress() >= 90) && (usage.getUsedProgress() < 100)) {
                            // Reached only when free-month notices are on, no alarm has been given
                            // yet, and progress is from 90 to 99 inclusive. At 100 or more, the
                            // over-limit notice takes over.
                            simInfo = new SimInfo();
                            simInfo.setSlot(simcardInfo.getSlot());
                            simInfo.setImsi(simcardInfo.getImsi());
                            // The free percent is the remainder of 100. For example, a progress of
                            // 93 reports 7.
                            simInfo.setFreePercent(100 - usage.getUsedProgress());

                            simPrefs.markMonthAlarmed();
                            EventBus.getDefault().post(simInfo);
                        }

                        // 月流量超额
                        if ((usage.getFreeMonthly() < 0L) && (monthlyQuota.hasQuota()) && (!simPrefs.isMonthLimitNotified()) && (monthlyQuota.getMonthlyQuotaBytes() > 0L)) {
                            // Reached when usage exceeds a positive quota that is set and has not
                            // been reported yet. Each of the four conditions is required.
                            monthlyPlan = new MonthlyPlan();

                            ConnectivityManager mConnectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

                            // A dialog is chosen only when auto-deny is on and mobile data is
                            // still enabled. Otherwise a plain notification is used.
                            if ((simPrefs.isAutoDenyMode()) && (mConnectivityManager.getMobileDataEnabled()))
                                monthlyPlan.notifyMode = MonthlyPlan.NotifyMode.DAILOG;
                            else {
                                monthlyPlan.notifyMode = MonthlyPlan.NotifyMode.NOTIFICATION;
                            }
                            monthlyPlan.setMonthLimit(usage.getLimitQuota());

                            // The notified flag is set before posting, so a later pass in the same
                            // period will not post again.
                            simPrefs.markMonthLimitNotified();
                            EventBus.getDefault().post(monthlyPlan);
                        }
                    }
                    catch (SQLException e) {
                        Log.e("TrafficStatisticsByLocal", "Statistics Mobile Traffic Error", e);
                    }
                }
            }
        }
        // Runs on every call, including after a SQLException or a missing SIM above.
        updateAppTrafficStatistics(ctx);
    }

    /**
     * Credits each internet-capable app's uid counter growth to today's row for the current
     * network type. It keeps its own snapshot rows keyed by uid.
     */
    public final void updateAppTrafficStatistics(Context ctx)
    {
        String netType = getNetworkType(ctx);

        if (netType == null) { }
        else {
            // The PackageManager lists the installed apps, and each app's permission is checked
            // against it inside the loop.
            PackageManager pm = ctx.getPackageManager();

            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                // A checkPermission result of 0 means the permission is granted. Disabled apps are
                // skipped.
                if ((pm.checkPermission("android.permission.INTERNET", info.packageName) == 0) && info.enabled) {
                    boolean needUpdateDatabase = false;
                    try {
                        // Rows are keyed by the start of the current day. So crossing midnight
                        // starts new rows, but the snapshots carry on.
                        Long today = TimeUtils.getDayStart(Long.valueOf(System.currentTimeMillis()));
                        DailyNetAppTrafficStatsData dailyNetAppTrafficStatsData = dailyNetAppTrafficDao.getDao()
                                .queryBuilder().where().eq("date", today).and().eq("net_type", netType).and()
                                .eq("uid", info.uid).queryForFirst();
                        // Apps that share a uid share one row. Each extra package name is appended
                        // once, so the row lists every package seen for that uid.
                        if (dailyNetAppTrafficStatsData == null) {
                            dailyNetAppTrafficStatsData = new DailyNetAppTrafficStatsData(today.longValue(), netType, info.packageName, info.uid);
                        } else if (!dailyNetAppTrafficStatsData.containsPackage(info.packageName)){
                            dailyNetAppTrafficStatsData.appandPackage(info.packageName);
                        }

                        DailyTrafficHistoryStatsData historyStatsData;
                        long totalTraffic;
                        if ("wifi".equals(netType)) {
                            // Per-uid counters are not split by network. The whole growth is
                            // credited to whichever network type is current.
                            totalTraffic = TrafficStats.getUidRxBytes(info.uid) + TrafficStats.getUidTxBytes(info.uid);
                            // -1 stands in for the counter not tracked on this branch. Both
                            // snapshots are advanced, so the other net type later counts only
                            // what came after this.
                            historyStatsData = dailyTrafficHistoryDao.getOrResetHistory(info.uid, -1L, totalTraffic);
                            // A reading of 0 or less, such as the sum of two unsupported (-1)
                            // readings, is ignored. An unchanged reading means nothing is written.
                            // For example, a snapshot of 400, a reading of 700 and a row total of
                            // 100 give 400.
                            if ((totalTraffic > 0L) && (totalTraffic != historyStatsData.getWifiHistoryTraffic())) {
                                dailyNetAppTrafficStatsData.setTrafficTotal(totalTraffic - historyStatsData.getWifiHistoryTraffic() + dailyNetAppTrafficStatsData.getTrafficTotal());
                                historyStatsData.setWifiHistoryTraffic(totalTraffic);
                                historyStatsData.setMobileHistoryTraffic(totalTraffic);
                                needUpdateDatabase = true;
                            }
                        } else {
                            totalTraffic = TrafficStats.getUidRxBytes(info.uid) + TrafficStats.getUidTxBytes(info.uid);
                            historyStatsData = dailyTrafficHistoryDao.getOrResetHistory(info.uid, totalTraffic, -1L);
                            // Mirror of the Wi-Fi branch, comparing against the mobile snapshot
                            // instead.
                            if ((totalTraffic > 0L) && (totalTraffic != historyStatsData.getMobileHistoryTraffic())) {
                                dailyNetAppTrafficStatsData.setTrafficTotal(totalTraffic - historyStatsData.getMobileHistoryTraffic() + dailyNetAppTrafficStatsData.getTrafficTotal());
                                historyStatsData.setMobileHistoryTraffic(totalTraffic);
                                historyStatsData.setWifiHistoryTraffic(totalTraffic);
                                needUpdateDatabase = true;
                            }
                        }

                        // Rows are written only when a difference was credited, so idle apps cause
                        // no database writes.
                        if (needUpdateDatabase) {
                            if (historyStatsData.hasTrafficData()) {
                                int result = dailyTrafficHistoryDao.update(historyStatsData);
                                if (result == 0) Log.w("TrafficStatisticsByLocal", "Update App daily traffic history statistics data Failed");
                            }

                            // A row whose total is still 0 or less is not written.
                            if (dailyNetAppTrafficStatsData.getTrafficTotal() > 0L) {
                                int result = dailyNetAppTrafficDao.update(dailyNetAppTrafficStatsData);
                                if (result == 0) Log.w("TrafficStatisticsByLocal", "Update App daily traffic statistics data Failed");
                            }
                        }
                    } catch (SQLException e) {
                        Log.e("TrafficStatisticsByLocal", "NetAppTrafficStatistics Error: ", e);
                    }
                }
            }
        }
    }

    /**
     * Mobile is checked before Wi-Fi. If mobile is connected but no SIM info is found, null is
     * returned without falling back to Wi-Fi.
     */
    private static String getNetworkType(Context ctx)
    {
        String netType = null;

        // 移动数据按默认SIM卡的imsi区分
        if (NetworkUtil.isMobileConnected(ctx)) {
            SimcardInfo simcardInfo = SimcardManager.create(ctx).getSimcardInfo(ctx, false);
            if (simcardInfo == null) {
                Log.w("TrafficStatisticsByLocal", "Get System Default Simcard Info Failed! Why?");
            } else {
                netType = simcardInfo.getImsi();
            }
        } else if (NetworkUtil.isConnected(((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI))) {
            // Reached only when mobile is not connected and the Wi-Fi network info reports a
            // connection.
            netType = "wifi";
        } else {
            // Otherwise the value stored in GlobalNetState is used, and it may itself be null.
            netType = GlobalNetState.getNetworkType();
        }

        return netType;
    }

    // 本月各App的数据流量列表, 并补上尚无流量记录的联网App
    @Override
    public final <T extends NetApp> List<T> getMonthlyTrafficList(Context ctx, SimcardInfo... simcardInfos)
    {
        // NetMonitorHelper.serviceUids is read below, so its uid lists are initialised first.
        NetMonitorHelper.initUidLists(ctx);
        // The stored value is a semicolon-separated list of decimal uids blocked for mobile data.
        // For example, "10023;10045" gives {10023, 10045}.
        String selectedUids = ctx.getSharedPreferences("system info", 0).getString("selected uids", "");
        HashSet<Integer> disableList = new HashSet<Integer>();
        String[] uids = selectedUids.split(";");

        // "".split(";") returns one empty token, so the empty string must be tested on its own or
        // parseInt would fail on it.
        if ((selectedUids.equals("")) || (uids.length <= 0)) {
        } else {
            for (String suid : uids) {
                int uid = Integer.parseInt(suid);
                disableList.add(uid);
            }
        }
        // Uids blocked for Wi-Fi come from a separate preference in the same format.
        HashSet<Integer> disableListWlan = getWlanDisabledUids(ctx);

        // 更新当前app流量统计信息
        updateAppTrafficStatistics(ctx);

        ArrayList<NetAppGroup> resultAppList = new ArrayList<NetAppGroup>();
        try {
            // uidList and resultAppList grow together in the loop below, so a uid's position in
            // uidList is its entry's position in resultAppList.
            List<Integer> uidList = new ArrayList<Integer>();
            // 获取本月各App的数据流量信息
            long currentTimeMillis = System.currentTimeMillis();
            // The month runs from its start time up to now, and both ends are included by between.
            long monthStart = TimeUtils.getMonthStartTime(Long.valueOf(currentTimeMillis));
            QueryBuilder<DailyNetAppTrafficStatsData, Integer> builder = dailyNetAppTrafficDao.getDao().queryBuilder();
            builder.orderBy("traffic_total", false);
            // Rows are per day, uid and net type, so a uid's rows for each day and SIM this month
            // are summed into one entry. Any net type but "wifi" counts as mobile.
            List<DailyNetAppTrafficStatsData> thisMonthMobileAppTrafficSummarys = builder.where()
                    .between("date", monthStart, currentTimeMillis).and().ne("net_type", "wifi").query();
            for (DailyNetAppTrafficStatsData dailyNetAppTrafficStatsData : thisMonthMobileAppTrafficSummarys)
            {
                // A uid seen earlier gets this row's traffic added to its existing entry, whether
                // the row comes from another day or another SIM.
                int index = uidList.indexOf(dailyNetAppTrafficStatsData.getUserId());
                if (index >= 0) {
                    NetAppGroup counted = resultAppList.get(index);
                    counted.setMobileTotalUsed(counted.getMobileTotalUsed() + dailyNetAppTrafficStatsData.getTrafficTotal());
                    continue;
                }
                uidList.add(dailyNetAppTrafficStatsData.getUserId());

                // The package names and the blocked flags come from the first row seen for the
                // uid.
                NetAppGroup netAppTrafficSummary = new NetAppGroup(dailyNetAppTrafficStatsData.getContainsPackageNames(), dailyNetAppTrafficStatsData.getUserId());
                netAppTrafficSummary.setMobileTotalUsed(dailyNetAppTrafficStatsData.getTrafficTotal());
                netAppTrafficSummary.setMobileEnabled(!disableList.contains(dailyNetAppTrafficStatsData.getUserId()));
                netAppTrafficSummary.setWifiEnabled(!disableListWlan.contains(dailyNetAppTrafficStatsData.getUserId()));
                resultAppList.add(netAppTrafficSummary);
            }

            // Installed internet apps with no mobile traffic this month are still listed, with a
            // usage of 0, so they can be blocked or allowed.
            for (ApplicationInfo appInfo : getInternetApplications(ctx)) {
                Integer uidInt = Integer.valueOf(appInfo.uid);
                boolean isInList = uidList.contains(uidInt);

                // The fixed uids listed here, the media uid, every uid up to 10000, and the
                // helper's service uids are all left out of the zero-traffic entries.
                boolean isSharedGSF = (uidInt.intValue() == 10001) || (uidInt.intValue() == 10013) || (uidInt.intValue() == 1001) || (uidInt.intValue() == android.os.Process.getUidForName("media"));
                boolean isSystemUid = uidInt.intValue() <= 10000;

                boolean isServiceApp = isSharedGSF || isSystemUid || NetMonitorHelper.serviceUids.contains(uidInt);

                if ((!isInList) && (!isServiceApp)) {
                    NetAppGroup netAppTrafficSummary = new NetAppGroup(appInfo.packageName, appInfo.uid);
                    netAppTrafficSummary.setMobileEnabled(!disableList.contains(Integer.valueOf(appInfo.uid)));
                    netAppTrafficSummary.setWifiEnabled(!disableListWlan.contains(Integer.valueOf(appInfo.uid)));
                    resultAppList.add(netAppTrafficSummary);
                }
            }
        } catch (SQLException e) {
            Log.e("TrafficStatisticsByLocal", "Get Applications Traffic Summary List Error", e);
        }
        // Ordering follows NetAppGroup's own comparison, not the traffic_total order of the query.
        resultAppList.trimToSize();
        Collections.sort(resultAppList);
        // The list is returned through an unchecked cast, so callers must ask for NetAppGroup or a
        // supertype of it.
        return (List<T>) (List) resultAppList;
    }

    /**
     * Lists each of today's non-Wi-Fi rows as its own entry. Rows for the same uid under different
     * IMSIs are not merged.
     */
    @Override
    public final <T extends NetApp> List<T> getDailyTrafficList(Context ctx, SimcardInfo... simcardInfos)
    {
        NetMonitorHelper.initUidLists(ctx);

        // Counters are refreshed only while some network is connected. Otherwise the stored rows
        // are returned as they are.
        if (NetworkUtil.isAnyNetworkConnected(ctx)) {
            updateAppTrafficStatistics(ctx);
        }
        ArrayList<MobileNetApp> resultAppList = new ArrayList<MobileNetApp>();
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // Today's window runs from the start of the day to now.
            long todayStart = TimeUtils.getDayStart(Long.valueOf(currentTimeMillis));
            QueryBuilder<DailyNetAppTrafficStatsData, Integer> builder = dailyNetAppTrafficDao.getDao().queryBuilder();
            builder.orderBy("traffic_total", false);
            List<DailyNetAppTrafficStatsData> dailyMobileAppTrafficSummarys = builder.where()
                    .between("date", todayStart, currentTimeMillis).and().ne("net_type", "wifi").query();
            for (DailyNetAppTrafficStatsData dailyNetAppTrafficStatsData : dailyMobileAppTrafficSummarys) {
                // Leaves out uid 1000, apps NetMonitorHelper reports as disabled, and service
                // uids.
                if ((dailyNetAppTrafficStatsData.getUserId() == 1000) || (NetMonitorHelper.isAppDisabled(dailyNetAppTrafficStatsData.getUserId(), ctx)) || (NetMonitorHelper.serviceUids.contains(dailyNetAppTrafficStatsData.getUserId()))) { }
                else {
                    // Every entry is tied to the first SimcardInfo, so callers must pass at least
                    // one when rows exist.
                    MobileNetApp netAppTodayMobileTraffic = new MobileNetApp((dailyNetAppTrafficStatsData.getContainsPackageNames()), dailyNetAppTrafficStatsData.getUserId(), simcardInfos[0]);
                    netAppTodayMobileTraffic.setTotalUsed(dailyNetAppTrafficStatsData.getTrafficTotal());
                    resultAppList.add(netAppTodayMobileTraffic);
                }
            }
        }
        catch (SQLException e) {
            Log.e("TrafficStatisticsByLocal", "Get Applications Today Mobile Traffic List Error", e);
        }
        resultAppList.trimToSize();
        Collections.sort(resultAppList);
        return (List<T>) (List) resultAppList;
    }

    /**
     * Returns the IMSI's stored daily rows as getHistoryByDate maps them, or null if the query
     * fails.
     */
    @Override
    public final HashMap<String, DailyTrafficStatsData> getDailyStats(Context ctx, SimcardInfo simcardInfo)
    {
        HashMap<String, DailyTrafficStatsData> monthDailyList = null;
        try {
            monthDailyList = dailyTrafficStatsDao.getHistoryByDate(simcardInfo.getImsi());
        } catch (SQLException e) {
            Log.e("TrafficStatisticsByLocal", "Get This Month DailyTrafficStatsData List Error", e);
            e.printStackTrace();
        }
        return monthDailyList;
    }

    @Override
    public final void correctMonthlyUsage(Context ctx, SimcardInfo simcardInfo, long monthlyUsedCorrectResult)
    {
        // The user's corrected monthly figure is passed along with the locally summed total, so
        // simTrafficUpdater can work out the correction between them.
        simTrafficUpdater.updateQuota(ctx, simcardInfo, monthlyUsedCorrectResult, dailyTrafficStatsDao.getPeriodTotal(simcardInfo.getImsi()));
    }

    @Override
    public final void resetSimCorrection(Context ctx, SimcardInfo simcardInfo)
    {
        // Asks simTrafficUpdater to schedule a new correction for this SIM.
        simTrafficUpdater.scheduleCorrection(ctx, simcardInfo);
    }

    /**
     * Parses the Wi-Fi blocklist in the same way as the mobile one. Each token must be a decimal
     * int, and an empty string gives an empty set.
     */
    private static HashSet<Integer> getWlanDisabledUids(Context context)
    {
        String blockedWlanUids = context.getSharedPreferences("wlan info", 0).getString("selected uids", "");
        HashSet<Integer> disabledWlanList = new HashSet<Integer>();

        String[] uidsWlan = blockedWlanUids.split(";");
        if ((blockedWlanUids.equals("")) || (uidsWlan.length <= 0)) {
        } else {
            for (String suid : uidsWlan) {
                int uid = Integer.parseInt(suid);
                disabledWlanList.add(uid);
            }
        }
        return disabledWlanList;
    }

    /**
     * Filters the installed-app list in place through its iterator. It keeps apps that are
     * enabled, have INTERNET granted, and are not service uids.
     */
    private static List<ApplicationInfo> getInternetApplications(Context context)
    {
        List<ApplicationInfo> installed = null;
        PackageManager pm = context.getPackageManager();
        installed = pm.getInstalledApplications(0);
        Iterator<ApplicationInfo> iterator = installed.iterator();
        for (;;) {
            // The loop ends only here, once every app has been checked.
            if (!iterator.hasNext()) return installed;
            ApplicationInfo apinfo = iterator.next();
            if ((pm.checkPermission("android.permission.INTERNET", apinfo.packageName) == 0) && (apinfo.enabled) && (!NetMonitorHelper.serviceUids.contains(apinfo.uid))) { }
            else {
                iterator.remove();
            }
        }
    }

    // 删除App历史流量统计信息
    public final void deleteAppTraffic(int uid)
    {
        // The snapshot row has the uid as its id, matching the id used by getOrResetHistory for
        // apps.
        int result = dailyTrafficHistoryDao.deleteById(Integer.valueOf(uid));
        if (result == 0) Log.w("TrafficStatisticsByLocal", "Delete app traffic history statistics data failed: " + uid);

        // The per-app rows are deleted even if no snapshot row was found, and each delete logs its
        // own failure.
        result = dailyNetAppTrafficDao.deleteByUid(uid);
        if (result == 0) Log.w("TrafficStatisticsByLocal", "Delete app traffic statistics data failed: " + uid);
    }
}
