/*
 * Measures mobile and Wi-Fi traffic through a NetworkStatsProvider and turns it into per-app
 * lists, per-SIM totals and limit events. The per-app list methods load NetMonitorHelper's uid
 * lists first and then fold each query's entries into one shared uid map. Wi-Fi totals are added
 * to the same objects that hold mobile totals. updateAllTraffic forces a stats refresh and then
 * works on each SIM in turn. For each SIM it measures today's and this billing cycle's bytes and
 * passes the month through the corrector. It stores the results in SimPreferences and posts
 * EventBus objects when daily, 90% or monthly thresholds are crossed, each one guarded by a
 * preference flag.
 */
package zenderen.modulelib.netmonitor.netstats;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import galdevio.event.EventBus;
import zenderen.modulelib.netmonitor.database.DailyTrafficStatsDao;
import zenderen.modulelib.netmonitor.database.DailyTrafficStatsData;
import zenderen.modulelib.netmonitor.model.DailyLimit;
import zenderen.modulelib.netmonitor.model.MonthlyPlan;
import zenderen.modulelib.netmonitor.model.SimInfo;
import zenderen.modulelib.netmonitor.model.TrafficSettings;
import zenderen.modulelib.netmonitor.sms.GlobalNetState;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.netmonitor.sms.SimPreferences;
import zenderen.modulelib.netmonitor.task.NetMonitorHelper;
import zenderen.modulelib.netmonitor.task.TimeUtils;
import zenderen.modulelib.sim.SimcardInfo;
import zenderen.modulelib.sim.SimcardManager;

public final class TrafficStatsManager implements TrafficStatsApi {
	
	/**
	 * Used only by getDailyStats, which replaces it with a new DAO on every call.
	 */
	private DailyTrafficStatsDao mDataBase;

	/**
	 * Gives the monthly quota for each SIM in updateAllTraffic.
	 */
	private final TrafficInfoFactory limitStore;
	/**
	 * Shared by initSim, correctMonthlyUsage, resetSimCorrection and updateAllTraffic, so the
	 * correction stored by one call affects the usage figures produced by later calls.
	 */
	private final TrafficCorrector corrector;
	/**
	 * Every byte count in this class comes from this source, including the forced refresh in
	 * updateAllTraffic.
	 */
	private final NetworkStatsProvider statsSource;

	/**
	 * The provider decides which NetworkStatsProvider is passed in; the limit store and the
	 * corrector are always created here.
	 */
	public TrafficStatsManager(NetworkStatsProvider netStatsInterface) {
		this.limitStore = new TrafficInfoFactory();
		this.corrector = new SimTrafficCorrector();
		this.statsSource = netStatsInterface;
	}

	@Override
	public final void initSim(Context context, SimcardInfo simInfo) {
		this.corrector.sendCorrectionToService(context, simInfo);
	}

	/**
	 * Finds the start of the current billing cycle from the SIM's balance day and totals the SIM's
	 * traffic from that point up to markTime. Slot 0 uses the SIM1 balance day and any other slot
	 * uses SIM2. It returns -1 when the query yields no stats.
	 */
	private long getMonthlyUsage(SimcardInfo simInfo, long markTime) {
		int balanceDay = simInfo.getSlot() == 0
			? GlobalNetState.getBalanceDaySim1()
			: GlobalNetState.getBalanceDaySim2();
		int curMonth = TimeUtils.getCurrentMonth();
		int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		long monthBegin = TimeUtils.getMonthStartTime(Long.valueOf(markTime));

		// Worked example: balance day 5 and today the 12th, so 4 days are added to the month start
		// and the cycle begins on the 5th.
		if (curDay >= balanceDay) {
			monthBegin += 86400000L * (balanceDay - 1); 
		} else {
			// Worked example: balance day 5, today the 3rd, and getDaysInMonth giving 30. The
			// start moves back 30 - 5 + 1 = 26 days to the 5th of the previous month.
			monthBegin -= 86400000L * (TimeUtils.getDaysInMonth(curMonth - 1) - balanceDay + 1);
		}
		return getTemplateTraffic(simInfo.getNetworkTemplate(), monthBegin, markTime);
	}

	/**
	 * Sums received and sent bytes over all uids for one template and time window. When
	 * GlobalNetState flags the boot issue it uses the all-uid query instead of the summary query.
	 */
	private long getTemplateTraffic(NetworkTemplate simTemplate, long startTime, long endTime) {
		NetworkStats networkStats;
		if (GlobalNetState.isIpoBootBug()) {
			networkStats = statsSource.querySummaryAllUid(simTemplate, startTime, endTime, false);
		} else {
			networkStats = statsSource.querySummary(simTemplate, startTime, endTime);
		}
		// -1 marks "no data", so callers can tell a failed query apart from a real zero.
		long totalTraffic = -1L;
		if (networkStats != null) {
			// With a null argument getTotal fills a new entry holding the sum of every row.
			NetworkStats.Entry totalEntry = networkStats.getTotal(null);
			totalTraffic = totalEntry.rxBytes + totalEntry.txBytes;
		}
		return totalTraffic;
	}

	@Override
	public final SimPreferences getSimPreferences(Context context, SimcardInfo simInfo) {
		return SimPreferences.create(context, simInfo);
	}

	/**
	 * Builds this month's per-app list by uid. Mobile traffic comes from each non-null SIM and
	 * Wi-Fi traffic is added after it. Installed apps that are allowed internet access but have no
	 * recorded traffic are then added with zero usage. The unchecked cast only works when the
	 * caller's T accepts NetAppGroup.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final <T extends NetApp> List<T> getMonthlyTrafficList(Context context, SimcardInfo... simInfos) {
		ArrayList<NetAppGroup> mItems = new ArrayList<NetAppGroup>();
		long startTime;
		long endTime;
		NetworkStats networkStatsSim = null;
		NetworkStats networkStatsWlan = null;
		int[] uids;
		NetAppGroup otherApp;
		HashSet<Integer> netAppSet;
		SparseArray<NetAppGroup> accumulateMap;

		// This must run first, because the accumulators read NetMonitorHelper.serviceUids to
		// separate apps from system traffic.
		NetMonitorHelper.initUidLists(context);

		endTime = System.currentTimeMillis();
		startTime = TimeUtils.getMonthStartTime(Long.valueOf(endTime));
		netAppSet = new HashSet<Integer>();

		otherApp = new NetAppGroup("", 1000);

		// The SIM passes and the Wi-Fi pass share this map, so a uid seen on both mobile and Wi-Fi
		// ends up with one NetAppGroup holding both kinds of counter.
		accumulateMap = new SparseArray<NetAppGroup>();

		for (SimcardInfo simcardInfo : simInfos) {
			if (simcardInfo != null) {
				networkStatsSim = statsSource.querySummaryAllUid(simcardInfo.getNetworkTemplate(), startTime, endTime, false);
				if (networkStatsSim != null) {
					uids = networkStatsSim.getUniqueUids();
					// Every uid seen is recorded, including service uids, so none of them is later
					// treated as an app without traffic.
					for (int uid : uids) {
						netAppSet.add(uid);
					}
				}
				accumulateMonthlyStats(networkStatsSim, context, accumulateMap, mItems, otherApp);
			}
		}
		networkStatsWlan = statsSource.querySummaryAllUid(NetworkTemplate.buildTemplateWifi(), startTime, endTime, false);
		if (networkStatsWlan != null) {
			uids = networkStatsWlan.getUniqueUids();
			for (int uid : uids) {
				netAppSet.add(uid);
			}
		}
		accumulateWlanStats(networkStatsWlan, context, accumulateMap, mItems, otherApp);
		// Only uids missing from all queries come back, so the zero-usage entries never duplicate
		// accumulated ones.
		HashSet<Integer> mUnrecordedSet = getUnrecordedAppUids(context, netAppSet);

		addUnrecordedApps(mUnrecordedSet, context, mItems);

		mItems.trimToSize();
		// Ordering follows NetAppGroup's own compareTo.
		Collections.sort(mItems);
		return (List<T>) mItems;
	}

	/**
	 * Returns the uids of installed, enabled apps that hold the INTERNET permission and do not
	 * appear in netAppSet.
	 */
	private static HashSet<Integer> getUnrecordedAppUids(Context ctx, final HashSet<Integer> netAppSet) {
		PackageManager pm;
		HashSet<Integer> mUnrecordedSet = new HashSet<Integer>();
		List<ApplicationInfo> installedApps;
		pm = ctx.getPackageManager();
		installedApps = pm.getInstalledApplications(0);

		Log.i("netapp", "installed size = " + installedApps.size());
		for (ApplicationInfo appInfo : installedApps) {
			if (pm.checkPermission(Manifest.permission.INTERNET, appInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
				if (!netAppSet.contains(appInfo.uid)) {
					if (appInfo.enabled) {
						mUnrecordedSet.add(appInfo.uid);
					}
				}
			}
		}
		return mUnrecordedSet;
	}

	/**
	 * Builds today's mobile-only list across the given SIMs, starting from the day start. A uid
	 * found on several SIMs gets one MobileNetApp with summed bytes, created with the first SIM
	 * that reported it. Non-app traffic is appended as one extra entry, but only when it is
	 * non-zero.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final <T extends NetApp> List<T> getDailyTrafficList(Context context, SimcardInfo... simInfos) {
		ArrayList<MobileNetApp> mItems = new ArrayList<MobileNetApp>();
		long startTime;
		long endTime;
		SparseArray<MobileNetApp> accumulateMap;
		MobileNetApp otherApp;
		NetworkStats networkStats;

		NetMonitorHelper.initUidLists(context);

		endTime = System.currentTimeMillis();
		startTime = TimeUtils.getDayStart(Long.valueOf(endTime));

		otherApp = new MobileNetApp("", 1000, null);
		// A single map spans all SIMs, which is why each uid has one entry.
		accumulateMap = new SparseArray<MobileNetApp>();

		for (SimcardInfo simcardInfo : simInfos) {
			if (simcardInfo != null) {
				networkStats = statsSource.querySummaryAllUid(simcardInfo.getNetworkTemplate(), startTime, endTime,false);
				accumulateDailyStats(networkStats, context, accumulateMap, simcardInfo, mItems, otherApp);
			}
		}
		if (otherApp.getTotalUsed() > 0) {
			mItems.add(otherApp);
		}
		mItems.trimToSize();
		Collections.sort(mItems);
		return (List<T>) mItems;
	}

	/**
	 * Writes today's total from SimPreferences into today's database row, then returns the stored
	 * history for the SIM's IMSI. It returns null when a SQLException occurs, so callers must
	 * allow for null.
	 */
	@Override
	public final HashMap<String, DailyTrafficStatsData> getDailyStats(Context context, SimcardInfo simInfo) {
		HashMap<String, DailyTrafficStatsData> hashMap = null;
		try {
			SimPreferences simPrefs = SimPreferences.create(context, simInfo);
			mDataBase =  new DailyTrafficStatsDao(context);
			DailyTrafficStatsData values = mDataBase.getTodayStats(simInfo.getImsi());
			// The stored figure is the one that updateAllTraffic last wrote to the preferences,
			// not a new stats query.
			values.setTrafficTotal(simPrefs.getTodayUsedTraffic());
			mDataBase.saveAndUpdateHeight(values);
			hashMap = mDataBase.getHistoryByDate(simInfo.getImsi());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * Measures this cycle's usage now and hands both the user's figure and the measured one to the
	 * corrector to record.
	 */
	@Override
	public final void correctMonthlyUsage(Context ctx, SimcardInfo simCard, long real) {
		long systemTime = System.currentTimeMillis();
		long systemTemplate = getMonthlyUsage(simCard, systemTime);
		this.corrector.updateQuota(ctx, simCard, real, systemTemplate);
	}

	/**
	 * Hands the SIM to the corrector's scheduleCorrection.
	 */
	@Override
	public final void resetSimCorrection(Context context, SimcardInfo simInfo) {
		this.corrector.scheduleCorrection(context, simInfo);
	}

	/**
	 * Folds one day's stats rows into per-uid MobileNetApp entries. A new entry is appended to
	 * resultList the first time its uid appears. Rows from uids outside the app range, service
	 * uids, disabled apps and other non-app uids go to otherApp, except for tethering. Example:
	 * uid 10050 has a set-0 row of 100 bytes and a set-1 row of 300 bytes, giving background 100,
	 * foreground 300 and total 400.
	 */
	private static void accumulateDailyStats(NetworkStats networkStats, Context ctx, SparseArray<MobileNetApp> accumulateMap,
			SimcardInfo cardInfo, ArrayList<MobileNetApp> resultList, MobileNetApp otherApp) {
		MobileNetApp netApp;
		NetworkStats.Entry statsEntry = null;
		int uid;
		boolean isApp;
		boolean isServiceUid;
		// Null stats give zero iterations, so a failed query adds nothing.
		int size = networkStats != null ? networkStats.size() : 0;
		for (int i = 0; i < size; i++) {
			// The entry object is reused across rows, so each value is read before the next
			// getValues call.
			statsEntry = networkStats.getValues(i, statsEntry);
			uid = statsEntry.uid;
			isServiceUid = NetMonitorHelper.serviceUids.contains(uid) || NetMonitorHelper.isAppDisabled(uid, ctx);
			// App uids lie between FIRST_APPLICATION_UID and 99999 inclusive, and are neither
			// service uids nor disabled apps.
			isApp = !(uid < Process.FIRST_APPLICATION_UID || uid > 99999 || isServiceUid);
			// -5 is the tethering uid
			if (isApp || uid == -5) {
				netApp = accumulateMap.get(uid);
				if (netApp == null) {
					netApp = new MobileNetApp("", uid, cardInfo);
					accumulateMap.put(uid, netApp);
					resultList.add(netApp);
				}
				// Set 0 counts as background and any other set as foreground; the total grows by
				// the row's bytes either way.
				if (statsEntry.set == 0) {
					netApp.setBackgroundUsed(netApp.getBackgroundUsed() + statsEntry.rxBytes + statsEntry.txBytes);
				} else {
					netApp.setForegroundUsed(netApp.getForegroundUsed() + statsEntry.rxBytes + statsEntry.txBytes);
				}
				netApp.setTotalUsed(netApp.getTotalUsed() + statsEntry.rxBytes + statsEntry.txBytes);
			} else {
				if (otherApp.getBackgroundUsed() == 0) {
					otherApp.setBackgroundUsed(otherApp.getBackgroundUsed() + statsEntry.rxBytes + statsEntry.txBytes);
				} else {
					otherApp.setForegroundUsed(otherApp.getBackgroundUsed() + statsEntry.rxBytes + statsEntry.txBytes);
				}
				otherApp.setTotalUsed(otherApp.getTotalUsed() + statsEntry.rxBytes + statsEntry.txBytes);
			}
		}
	}

	/**
	 * Does the same folding for one SIM's monthly rows, but into the mobile counters of
	 * NetAppGroup. When it creates a group it sets the mobile and Wi-Fi enabled flags from the
	 * disabled-uid preferences.
	 */
	private static void accumulateMonthlyStats(NetworkStats networkStats,
			Context ctx, SparseArray<NetAppGroup> accumulateMap,
			ArrayList<NetAppGroup> resultList, NetAppGroup otherApp) {
		NetAppGroup netApp;
		NetworkStats.Entry statsEntry = null;
		int uid;
		boolean isApp;
		boolean isServiceUid;

		int size = networkStats != null ? networkStats.size() : 0;
		for (int i = 0; i < size; i++) {
			statsEntry = networkStats.getValues(i, statsEntry);
			uid = statsEntry.uid;
			isServiceUid = NetMonitorHelper.serviceUids.contains(uid) ||NetMonitorHelper.isAppDisabled(uid, ctx);
			isApp = !(uid < Process.FIRST_APPLICATION_UID ||uid > 99999 || isServiceUid);
			HashSet<Integer> mobileDisableList = TrafficStatsManager .getMobileDisabledUids(ctx);
			HashSet<Integer> wlanDisableList = TrafficStatsManager.getWlanDisabledUids(ctx);
			// -5 is the tethering uid
			if (isApp || uid == -5) {
				netApp = accumulateMap.get(uid);
				if (netApp == null) {
					netApp = new NetAppGroup("", uid);
					netApp.setMobileEnabled(!mobileDisableList.contains(uid));
					netApp.setWifiEnabled(!wlanDisableList.contains(uid));
					accumulateMap.put(uid, netApp);
					resultList.add(netApp);
				}
				if (statsEntry.set == 0) {
					netApp.setMobileBackUsed(netApp.getMobileBackUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
				} else {
					netApp.setMobileForeUsed(netApp.getMobileForeUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
				}
				netApp.setMobileTotalUsed(netApp.getMobileTotalUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
			} else {
				if (otherApp.getMobileBackUsed() == 0) {
					otherApp.setMobileBackUsed(otherApp.getMobileBackUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
				} else {
					otherApp.setMobileForeUsed(otherApp.getMobileBackUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
				}
				otherApp.setWifiTotalUsed(otherApp.getWifiTotalUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
			}
		}
	}

	/**
	 * Parses the semicolon-separated uid list stored under "selected uids" in the "system info"
	 * preferences. For example, "10050;10061" gives {10050, 10061}. A piece that is not a number
	 * makes parseInt throw NumberFormatException.
	 */
	private static HashSet<Integer> getMobileDisabledUids(Context ctx) {
		SharedPreferences settings;
		settings = ctx.getSharedPreferences("system info", 0);
		String uids = settings.getString("selected uids", "");
		HashSet<Integer> disabledUids = new HashSet<Integer>();
		String[] uidString = uids.split(";");
		// The equals check is needed because splitting an empty string gives one empty piece, and
		// parseInt("") would throw.
		if (!uids.equals("") && uidString.length > 0) {
			for (String id : uidString) {
				disabledUids.add(Integer.parseInt(id));
			}
		}
		return disabledUids;
	}

	/**
	 * Same parsing as getMobileDisabledUids, read from the "wlan info" preferences.
	 */
	private static HashSet<Integer> getWlanDisabledUids(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("wlan info", 0);
		String uids = settings.getString("selected uids", "");
		HashSet<Integer> disabledUids = new HashSet<Integer>();
		String[] uidString = uids.split(";");
		if (!uids.equals("") && uidString.length > 0) {
			for (String id : uidString) {
				disabledUids.add(Integer.parseInt(id));
			}
		}
		return disabledUids;
	}

	/**
	 * Appends a zero-usage NetAppGroup for each uid given. Each group carries enabled flags taken
	 * from both disabled-uid lists.
	 */
	private static void addUnrecordedApps(HashSet<Integer> filterNetAppSet, Context ctx,
			ArrayList<NetAppGroup> resultList) {
		boolean mobileEnabled;
		boolean wlanEnabled;
		HashSet<Integer> mobileDisableList = TrafficStatsManager
				.getMobileDisabledUids(ctx);
		HashSet<Integer> wlanDisableList = TrafficStatsManager
				.getWlanDisabledUids(ctx);
		NetAppGroup netApp;
		int mediaUid = Process.getUidForName("media");

		if (filterNetAppSet.size() > 0) {
			for (int uid : filterNetAppSet) {
				// These two uids, the phone uid and the uid registered as media are never listed,
				// even when they meet the other conditions.
				if (uid == 10001 ||  uid == 10013 ||  uid == Process.PHONE_UID ||  uid == mediaUid) {
					continue;
				}
				// This test is strictly greater, so FIRST_APPLICATION_UID itself is left out here,
				// although the accumulators accept it.
				if (uid > Process.FIRST_APPLICATION_UID && !NetMonitorHelper.serviceUids.contains(uid)) {
					netApp = new NetAppGroup("", uid);
					netApp.setMobileBackUsed(0);
					netApp.setMobileForeUsed(0);
					netApp.setWifiBackUsed(0);
					netApp.setWifiForeUsed(0);
					mobileEnabled = !mobileDisableList.contains(uid);
					netApp.setMobileEnabled(mobileEnabled);
					wlanEnabled = !wlanDisableList.contains(uid);
					netApp.setWifiEnabled(wlanEnabled);
					resultList.add(netApp);
				}
			}
		}
	}

	/**
	 * Wi-Fi counterpart of accumulateMonthlyStats. Because accumulateMap is shared, rows for uids
	 * already found in a SIM pass add Wi-Fi bytes to the existing group, and only new uids create
	 * groups.
	 */
	private static void accumulateWlanStats(NetworkStats networkStats,
			Context ctx, SparseArray<NetAppGroup> accumulateMap,
			ArrayList<NetAppGroup> resultList, NetAppGroup otherApp) {
		NetAppGroup netApp;
		NetworkStats.Entry statsEntry = null;
		int uid;
		boolean isApp;
		boolean isServiceUid;

		int size = networkStats != null ? networkStats.size() : 0;
		for (int i = 0; i < size; i++) {
			statsEntry = networkStats.getValues(i, statsEntry);
			uid = statsEntry.uid;
			isServiceUid = NetMonitorHelper.serviceUids.contains(uid) ||NetMonitorHelper.isAppDisabled(uid, ctx);
			isApp = !(uid < Process.FIRST_APPLICATION_UID ||uid > 99999 || isServiceUid);
			HashSet<Integer> mobileDisableList = TrafficStatsManager .getMobileDisabledUids(ctx);
			HashSet<Integer> wlanDisableList = TrafficStatsManager.getWlanDisabledUids(ctx);
			// -5 is the tethering uid
			if (isApp || uid == -5) {
				netApp = accumulateMap.get(uid);
				if (netApp == null) {
					netApp = new NetAppGroup("", uid);
					netApp.setMobileEnabled(!mobileDisableList.contains(uid));
					netApp.setWifiEnabled(!wlanDisableList.contains(uid));
					accumulateMap.put(uid, netApp);
					resultList.add(netApp);
				}
				if (statsEntry.set == 0) {
					netApp.setWifiBackUsed(netApp.getWifiBackUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
				} else {
					netApp.setWifiForeUsed(netApp.getWifiForeUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
				}
				netApp.setWifiTotalUsed(netApp.getWifiTotalUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
			} else {
				if (otherApp.getMobileBackUsed() == 0) {
					otherApp.setMobileBackUsed(otherApp.getMobileBackUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
				} else {
					otherApp.setMobileForeUsed(otherApp.getMobileBackUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
				}
				otherApp.setWifiTotalUsed(otherApp.getWifiTotalUsed() + statsEntry.rxBytes+ statsEntry.txBytes);
			}
		}
	}

	/**
	 * Refreshes every SIM's usage figures and raises events. Without a SIM it posts a NO_SIM
	 * TrafficSettings and stops. It skips a SIM only when both its today and month queries fail; a
	 * single -1 is carried on into the stored values. The running summary is posted only for the
	 * SIM whose slot matches the user's default SIM.
	 */
	@Override
	public final void updateAllTraffic(Context context) {
		SimcardManager simCardHelper;
		EventBus eventBus;		
		SimcardInfo[] simCards;
		long todayTraffics;
		long monthMeasured;
		MonthlyQuota trafficLimits;
		SimPreferences simPreferences;
		long monthQuota;
		long monthFreeTraffic;
		int usedProgress;
		SimInfo simInfo;
		MonthlyPlan plan;
		SimcardInfo user_sim;
		ConnectivityManager cm;
		boolean data_state;
		TrafficSettings runningTrafficInfo = null;
		
		// With a null context it returns without posting anything.
		if (context == null) {
			return;
		}		
		simCards = new SimcardInfo[0];
		runningTrafficInfo = new TrafficSettings();
		if (simCards.length == 0) {
			simCardHelper = SimcardManager.create(context);
			List<SimcardInfo> values = simCardHelper.getAllSimcardInfo(context);
			if (values ==null || values.isEmpty()) {
				runningTrafficInfo.status = TrafficSettings.TrafficState.NO_SIM;
				eventBus = EventBus.getDefault();
				eventBus.post(runningTrafficInfo);
				Log.i("TrafficStatistics", "No Sim to statistics mobile network traffic");
				return;
			}
			simCards = new SimcardInfo[values.size()];
			values.toArray(simCards);
		}
		// The refresh comes before any query, so the figures read afterwards include the latest
		// counters.
		statsSource.forceUpdate();
		// One timestamp ends both the today window and the month window, so today's bytes are part
		// of the month's bytes.
		long markTime = System.currentTimeMillis();
		
		for (SimcardInfo simCard : simCards) {
			
			if (simCard == null)
				continue;
			
			todayTraffics = getTemplateTraffic(simCard.getNetworkTemplate(),TimeUtils.getDayStart(Long.valueOf(markTime)).longValue(),markTime);
			
			monthMeasured = getMonthlyUsage(simCard, markTime);
			if (todayTraffics == -1L && monthMeasured == -1L) {
				Log.w("TrafficStatistics","Statistics Failed: " + simCard);
				continue;
			}
			// The stored correction is applied before the quota, progress and free-traffic figures
			// are derived from it.
			monthMeasured = this.corrector.calibrateMonthlyUsage(context,simCard, monthMeasured);
			trafficLimits = this.limitStore.buildLimitInfo(context, simCard);
			monthQuota = trafficLimits.getMonthlyQuotaBytes();
			monthFreeTraffic = monthQuota - monthMeasured;
			// Integer percentage: a 1,000,000,000-byte quota with 930,000,000 used gives 93. A
			// zero quota gives 0 and avoids dividing by zero.
			usedProgress = monthQuota != 0 ? (int) (monthMeasured * 100 /monthQuota) : 0;
			simPreferences = SimPreferences.create(context, simCard);
			simPreferences.setTodayUsedTraffic(todayTraffics);
			simPreferences.setMonthUsedTraffic(monthMeasured);
			simPreferences.setMonthFreeTraffic(monthFreeTraffic);
			simPreferences.setTrafficProgress(usedProgress);
			
			
			// A negative daily limit turns the check off. Once today's bytes reach the limit, the
			// DailyLimit event is posted and the today-notified flag is set first, so later calls
			// skip it while that flag stays true.
			long dailyLimit = TrafficInfoFactory.buildWarningInfo(context, simCard).getDailyQuotaBytes();
			//if today_notified is false and sim dailyLimit enable, sendMessage	
			if (dailyLimit >= 0 && !simPreferences.isTodayNotified()&& (todayTraffics >= dailyLimit)) {
				DailyLimit simDailyLimit = new DailyLimit();
				simDailyLimit.setImsi(simCard.getImsi());
				simDailyLimit.setDailyLimit(dailyLimit);
				simDailyLimit.setSlot(simCard.getSlot());
				simPreferences.markTodayNotified();
				EventBus eventBus1 = EventBus.getDefault();
				eventBus1.post(simDailyLimit);
			}
			// alarm if the month plan is almost run out
			if(simPreferences.isMonthFreeNotice() && !simPreferences.isMonthAlarmed() && usedProgress >= 90  && usedProgress < 100){
					// Reached only when the free-traffic notice is on, the alarm has not yet
					// fired, and progress is in the range 90 to 99. For example, 93 posts a free
					// percent of 7.
					simInfo = new SimInfo();
					simInfo.setSlot(simCard.getSlot());
					simInfo.setImsi(simCard.getImsi());
					simInfo.setFreePercent(100 - usedProgress);
					simPreferences.markMonthAlarmed();
					eventBus = EventBus.getDefault();
					eventBus.post(simInfo);
			}
			// notify once when the monthly quota is exceeded
			if (monthFreeTraffic < 0 && trafficLimits.hasQuota() && trafficLimits.getMonthlyQuotaBytes() > 0 && !simPreferences.isMonthLimitNotified()) {
				// Posted once, guarded by the month-limit-notified flag, when usage passes a
				// positive quota that is set.
				plan = new MonthlyPlan();
				cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				data_state = cm.getMobileDataEnabled();
				user_sim = SimcardManager.create(context).getUserDefaultSimcardInfo(context);
				// A dialog is chosen only when auto-deny is on, mobile data is on and this SIM is
				// the default one; every other case gets a notification.
				if (simPreferences.isAutoDenyMode() && data_state && user_sim.getSlot() == simCard.getSlot()) {
					plan.notifyMode = MonthlyPlan.NotifyMode.DAILOG;
				} else {
					plan.notifyMode = MonthlyPlan.NotifyMode.NOTIFICATION;
				}
				plan.setMonthLimit(monthQuota);
				simPreferences.markMonthLimitNotified();
				eventBus = EventBus.getDefault();
				eventBus.post(plan);
			}
			
			// Only the default SIM's figures fill the shared TrafficSettings object, which is then
			// posted.
			if (SimcardManager.create(context).getUserDefaultSimcardInfo(context).getSlot() == simCard.getSlot()) {
				runningTrafficInfo.setRemainingThisMonth(monthFreeTraffic);
				runningTrafficInfo.setUsedThisMonth(monthMeasured);
				runningTrafficInfo.setUsedToday(todayTraffics);
				runningTrafficInfo.setUsedProgress(usedProgress);
				// The status is changed only when no quota is set; otherwise it keeps whatever the
				// new TrafficSettings started with.
				if(!trafficLimits.hasQuota()){
					runningTrafficInfo.status = TrafficSettings.TrafficState.TRAFFIC_LIMIT_NOT_SET;
				}
				eventBus =  EventBus.getDefault();
				eventBus.post(runningTrafficInfo);
			}
		}
	}
}
