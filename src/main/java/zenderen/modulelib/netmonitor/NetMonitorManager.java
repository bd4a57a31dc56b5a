/*
 * Single process-wide entry point to the traffic module. It holds a SIM card manager created
 * lazily from the first Context passed in, a traffic statistics provider, an app loader manager
 * that shares that provider, and a settings cache handed to per-SIM settings accessors. Most
 * methods either look up SIM information or forward to the TrafficStatsApi that the provider
 * returns for the given context. syncTrafficToDb ties these together: it refreshes the traffic
 * totals, then writes today's usage for the SIM cards into the daily stats table, keyed by IMSI.
 */
package zenderen.modulelib.netmonitor;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import java.sql.SQLException;
import java.util.List;

import zenderen.modulelib.netmonitor.database.DailyTrafficStatsDao;
import zenderen.modulelib.netmonitor.database.DailyTrafficStatsData;
import zenderen.modulelib.netmonitor.netstats.Firewall;
import zenderen.modulelib.netmonitor.netstats.NetApp;
import zenderen.modulelib.netmonitor.netstats.TrafficInfoFactory;
import zenderen.modulelib.netmonitor.netstats.TrafficStatsApi;
import zenderen.modulelib.netmonitor.netstats.TrafficStatsProvider;
import zenderen.modulelib.netmonitor.task.NetMonitorHelper;
import zenderen.modulelib.sim.SimcardInfo;
import zenderen.modulelib.sim.SimcardManager;
import zenderen.modulelib.netmonitor.sms.SimPreferences;

/**
 * 流量模块管理
 * <ul>
 * <li>Sim卡管理 {@link #getSimcards(Context)}
 * <li>获取每张SIM卡的流量统计数据 {@link #getTrafficStats(Context, SimcardInfo)}
 * </ul>
 */
public final class NetMonitorManager {
    /**
     * Built eagerly when the class loads, so the provider and settings cache exist before any
     * Context is available.
     */
    private static final NetMonitorManager instance = new NetMonitorManager();
    /**
     * Null until the first SIM-related call; each such method creates it from the context it
     * receives, and later calls keep that first instance.
     */
    private SimcardManager simcardManager;

    private final TrafficStatsProvider statsStore;

    private final NetAppManager netAppManager;

    /**
     * Passed to every NetSettingsAccessor, so the accessors for different SIMs share one
     * TrafficInfoFactory.
     */
    private final TrafficInfoFactory policyCache;

    private NetMonitorManager() {
        statsStore = TrafficStatsProvider.getInstance();
        // The app manager reads stats from this same provider, so app loading and quota readers
        // use one source.
        this.netAppManager = new NetAppManager(statsStore);
        this.policyCache = new TrafficInfoFactory();
    }
    
    public static NetMonitorManager getInstance() {
        return instance;
    }

    /**
     * 返回所有SIM卡
     */
    public final List<SimcardInfo> getSimcards(Context context) {
        if (this.simcardManager == null)
            this.simcardManager = SimcardManager.create(context);

        return this.simcardManager.getAllSimcardInfo(context);
    }

    /**
     * 返回指定位置的SIM卡
     */
    public final SimcardInfo getSimcardInSlot(Context context, int simPostion, boolean needMobileProviderInfo) {
        if (this.simcardManager == null) {
            this.simcardManager = SimcardManager.create(context);
        }
        return simcardManager.getSimcardInfoBySlot(context, simPostion, needMobileProviderInfo);
    }

    /**
     * 返回默认SIM卡
     */
    public final SimcardInfo getDefaultSimcard(Context context, boolean needMobileProviderInfo) {
        if (this.simcardManager == null)
            this.simcardManager = SimcardManager.create(context);

        return this.simcardManager.getSimcardInfo(context, needMobileProviderInfo);
    }

    /**
     * 是否有SIM卡
     */
    public final boolean hasSimcard(Context context) {
        if (this.simcardManager == null)
            this.simcardManager = SimcardManager.create(context);

        List<SimcardInfo> simcards = this.simcardManager.getAllSimcardInfo(context);
        // A null list and an empty list both count as having no SIM.
        return simcards != null && !simcards.isEmpty();
    }

    /**
     * 重新设置SIM卡
     */
    public final void resetSimPolicy(Context context, SimcardInfo simcardInfo) {
        getTrafficStatsApi(context).initSim(context, simcardInfo);
    }

    /**
     * 判断是否支持上网监控功能
     */
    public final boolean isNetMonitorSupported(Context context) {
        if (this.simcardManager == null) {
            this.simcardManager = SimcardManager.create(context);
        }
        // Both must hold: the helper's traffic-counting check and the SIM manager's multi-SIM
        // flag.
        return NetMonitorHelper.shouldCountTraffic(context) && this.simcardManager.isMultiSim();
    }

    /**
     * 是否双卡机
     */
    public static boolean isMultiSimDevice(Context context) {
        // Returns only the helper's traffic-counting result and does not consult the SIM manager.
        return NetMonitorHelper.shouldCountTraffic(context);
    }
    
    /**
     * 返回指定SIM卡流量记录
     */
    public final TrafficQuotaReader getTrafficStats(Context context, SimcardInfo simcardInfo) {
        // Builds a new reader on each call, pairing the SIM with the provider's stats for this
        // context.
        return TrafficQuotaReader.create(simcardInfo, statsStore.getTrafficStats(context));
    }

    public final NetSettingsAccessor getTrafficSetting(SimcardInfo simcardInfo) {
        // Builds a new accessor on each call; all of them share policyCache.
        return NetSettingsAccessor.create(simcardInfo, policyCache);
    }

    public final <T extends NetApp> void loadNetApps(Context context, LoaderManager loaderManager,
            SimcardInfo[] simcardInfos, ListLoader<T> loadListener) {
        netAppManager.loadNetApps(context, loaderManager, simcardInfos, loadListener);
    }
    
    public final Firewall getNetAppStore(Context context) {
        return netAppManager.getNetAppStore(context);
    }

    public final TrafficStatsApi getTrafficStatsApi(Context context) {
        return statsStore.getTrafficStats(context);
    }
    
    public final void applyPolicy(Context context) {
        getTrafficStatsApi(context).updateAllTraffic(context);
    }
    
    public final SimcardInfo getFirstSimcard(Context context) {
        if (this.simcardManager == null) {
            this.simcardManager = SimcardManager.create(context);
        }
        return simcardManager.getUserDefaultSimcardInfo(context);
    }

    public final void applyMonthlyCorrection(Context context, SimcardInfo simcardInfo, long monthlyUsedCorrectResult) {
        // The correction value is forwarded unchanged to the stats API for this SIM.
        getTrafficStatsApi(context).correctMonthlyUsage(context, simcardInfo, monthlyUsedCorrectResult);
    }
    
    public static void initialize(Context context) {
        // Each call creates a new starter and starts monitoring with it.
        new NetMonitorStarter().startMonitoring(context);
    }

    /**
     * 流量数据同步到数据库
     */
    public final void syncTrafficToDb(Context context) {
        // Traffic totals are refreshed before today's usage is read from SimPreferences, so the
        // stored figure reflects the latest counts.
        applyPolicy(context);

        TrafficStatsApi policy = getTrafficStatsApi(context);
        policy.updateAllTraffic(context);

        // One DAO serves every SIM written in this pass.
        DailyTrafficStatsDao mDailyTrafficDao = new DailyTrafficStatsDao(context);
        // When the traffic-counting check passes, every listed SIM is written; otherwise only the
        // user default SIM from getFirstSimcard is written.
        if (isMultiSimDevice(context)) {
            List<SimcardInfo> SimCardInfoList = getSimcards(context);
            if (SimCardInfoList != null) {
                for (SimcardInfo simCardInfo : SimCardInfoList) {
                    // Null entries in the list are skipped.
                    if (simCardInfo == null)
                        continue;

                    SimPreferences simPref = SimPreferences.create(context,
                            simCardInfo);
                    DailyTrafficStatsData todayStats;
                    try {
                        // Loads today's row for this IMSI, overwrites its total with the
                        // preference value and saves it; an SQLException is printed and the loop
                        // moves on to the next SIM.
                        todayStats = mDailyTrafficDao.getTodayStats(simCardInfo.getImsi());
                        todayStats.setTrafficTotal(simPref.getTodayUsedTraffic());
                        mDailyTrafficDao.saveAndUpdateHeight(todayStats);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            SimcardInfo info = getFirstSimcard(context);
            // A null card means nothing is written to the database.
            if (info != null) {
                SimPreferences simPref = SimPreferences.create(context, info);
                DailyTrafficStatsData todayStats;
                try {
                    todayStats = mDailyTrafficDao.getTodayStats(info.getImsi());
                    todayStats.setTrafficTotal(simPref.getTodayUsedTraffic());
                    mDailyTrafficDao.saveAndUpdateHeight(todayStats);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
