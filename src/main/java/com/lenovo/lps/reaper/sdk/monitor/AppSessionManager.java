/*
 * Tracks, for the whole app process, how long each named page stays resumed, how many resumes and
 * session visits occurred, and how much network traffic the app's uid has used since the last
 * check. onPageResume stores an elapsed-realtime start per page name and bumps both counters, and
 * onPagePause turns that start into a duration. isTimeToAddSessionVisits compares the time since
 * the last pause and since the last resetSession against a server-configured interval.
 * getTrafficIncrement reads current uid byte totals through getCurrentTraffic and returns their
 * growth over totals kept in shared preferences.
 */
package com.lenovo.lps.reaper.sdk.monitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppSessionManager {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static AppSessionManager instance = new AppSessionManager();
	
	// 程序启动时的activity, 注意这里应该用WeakReferences, 然后检测reference状态.
	private Activity currentActivity;
	
	//save all activity of this app.
	private ArrayList<Activity> activities = new ArrayList<Activity>();
	
	/**
	 * Only markInitialized sets this, and nothing sets it back to false.
	 */
	private boolean initialized = false;
	
	/**
	 * Page name to elapsed-realtime milliseconds at its last resume; onPagePause leaves a null
	 * value rather than removing the key.
	 */
	private Map<String, Long> pageStartTimes = new HashMap<String, Long>();
	private Map<String, Long> pageDurations = new HashMap<String, Long>();
	
	private int sessionVisitCount;
	private int resumeCount;
	/**
	 * Zero until resetSession runs; the clock counts from boot, so before any reset the session
	 * check passes once uptime exceeds the interval.
	 */
	private long sessionStartTime;
	/**
	 * Updated on every pause call, even when the page name is invalid.
	 */
	private long pauseTime;
	
	public static AppSessionManager getInstance() {
		return instance;
	}
	
	public final boolean isInitialized() {
		return initialized;
	}
	
	public final Activity getCurrentActivity() {
		return currentActivity;
	}
	
	public final void setCurrentActivity(Activity firstActivity) {
		currentActivity = firstActivity;
	}
	
	public final void addActivity(Activity current) {
		activities.add(current);
	}
	
	public final boolean removeActivity(Activity current) {
		return activities.remove(current);
	}
	
	/**
	 * A second resume of the same page before its pause overwrites the first start time; the
	 * counters increase even for an invalid name.
	 */
	public final void onPageResume (String pageName) {
		if (pageName == null || pageName.length() == 0) {
			Log.e(FONEBOX_MANAGER_TAG, "invalid page name");
		} else {
			pageStartTimes.put(pageName, SystemClock.elapsedRealtime());
		}
		
		resumeCount++;
		// 增加session访问次数
		incrementSessionVisitCount();
	}
	
	/**
	 * Returns milliseconds or -1; for example, a resume at 10000 and a pause at 12500 give 2500,
	 * while a pause with no stored start gives -1.
	 */
	public final long onPagePause (String pageName) {
		long pageDurationLoca = -1;
		pauseTime = SystemClock.elapsedRealtime();
		
		if (pageName == null || pageName.length() == 0) {
			Log.e(FONEBOX_MANAGER_TAG, "invalid page name");
		} else {
			Long startTime = pageStartTimes.get(pageName);
			if (startTime == null) {
				Log.e(FONEBOX_MANAGER_TAG, "not found resume event of this page: " + pageName);
			} else {
				// 删除resume记录
				pageStartTimes.put(pageName, null);
				pageDurationLoca = SystemClock.elapsedRealtime() - startTime;
			}
		}
		
		return pageDurationLoca;
	}
	
	/**
	 * Get the resume times of this app process.
	 */
	public final int getResumeCount() {
		return resumeCount;
	}
	
	/**
	 * Get the session visit cout 
	 */
	public final int getSessionVisitCount() {
		return sessionVisitCount;
	}
	
	/**
	 * 累加session访问次数
	 */
	public final void incrementSessionVisitCount() {
		sessionVisitCount++;
	}
	
	public final boolean isTimeToAddSessionVisits() {
		long interval = ServerConfigStorage.getInstance().getUpdateInterval();
		// Example with a 30000 ms interval: a pause at 100000 checked at 140000 gives 40000, so
		// this flag is true.
		boolean diffCheckFlag = SystemClock.elapsedRealtime() - pauseTime > interval ? true
				: false;
		boolean sessionCheckFlag = SystemClock.elapsedRealtime()
				- sessionStartTime > interval ? true : false;

		if (diffCheckFlag && sessionCheckFlag) {
			SdkLog.logDebug(FONEBOX_MANAGER_TAG, "is Time For Add Session Visits");
			return true;
		}
		return false;
	}
	
	/**
	 * 重置session.
	 */
	public final void resetSession () {
		sessionVisitCount = 0;
		resumeCount = 0;
		sessionStartTime = SystemClock.elapsedRealtime();
	}
	
	/**
	 * 标记sdk已初始化完毕.
	 */
	public final void markInitialized() {
		this.initialized = true;
	}
	
	private final static String FONEBOX_MANAGER_TAG = "ReaperAppManager";
	
	/**
	 * Example: stored rx 5000 and current rx 8000 store 8000 and report 3000; when current is not
	 * above stored, as after a counter reset, that direction reports 0 and the stored value is
	 * kept.
	 */
	public final static TrafficCounter getTrafficIncrement (Context context) {
		SharedPreferences settings = context.getSharedPreferences("traffic", 0);
		long lastRxTrafficNumber = settings.getLong("traffic_rx", 0);
		long lastTxTrafficNumber = settings.getLong("traffic_tx", 0);
		SdkLog.logInfo(FONEBOX_MANAGER_TAG, "lastRxTrafficNumber: " + lastRxTrafficNumber);
		SdkLog.logInfo(FONEBOX_MANAGER_TAG, "lastTxTrafficNumber: " + lastTxTrafficNumber);
		
		TrafficCounter curTrafficNumber = getCurrentTraffic(context);
		if (curTrafficNumber == null) {
			return null;
		}
		SdkLog.logInfo(FONEBOX_MANAGER_TAG, "curRxTrafficNumber: " + curTrafficNumber.getRxBytes());
		SdkLog.logInfo(FONEBOX_MANAGER_TAG, "curTxTrafficNumber: " + curTrafficNumber.getTxBytes());
		
		// Starts at zero so any direction that did not grow, or whose commit failed, reports 0.
		TrafficCounter trafficIncrement = new TrafficCounter(0,0);
		
		if (curTrafficNumber.getRxBytes() > lastRxTrafficNumber) {
			boolean result = settings.edit().putLong("traffic_rx", curTrafficNumber.getRxBytes()).commit();
			// On a failed commit the old total stays stored, so the next call measures from it
			// again.
			if (result) {
				trafficIncrement.setRxBytes(curTrafficNumber.getRxBytes() - lastRxTrafficNumber);
			} else {
				SdkLog.logInfo(FONEBOX_MANAGER_TAG, "put rx traffic data error");
			}
		}
		
		if (curTrafficNumber.getTxBytes() > lastTxTrafficNumber) {
			boolean result = settings.edit().putLong("traffic_tx", curTrafficNumber.getTxBytes()).commit();
			if (result) {
				trafficIncrement.setTxBytes(curTrafficNumber.getTxBytes() - lastTxTrafficNumber);
			} else {
				SdkLog.logInfo(FONEBOX_MANAGER_TAG, "put tx traffic data error");
			}
		}
		
		return trafficIncrement;
	}
	
	private static TrafficCounter getCurrentTraffic(Context context) {
		int uid = -1;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
			// The match is by substring, so the first process whose name contains the package name
			// supplies the uid.
			if (procInfo.processName.contains(context.getPackageName())) {
				uid = procInfo.uid;
				break;
			}
		}
		
		if (uid == -1) {
			SdkLog.logWarn(FONEBOX_MANAGER_TAG, "not found this process.");
			return null;
		}
		
		SdkLog.logInfo(FONEBOX_MANAGER_TAG, "uid: " + uid);
		
		// 这里仅仅判断返回值是否有效,如果有一个有效就取出结果.
		long rxBytes = TrafficStats.getUidRxBytes(uid);
		long txBytes = TrafficStats.getUidTxBytes(uid);
		// TrafficStats returns -1 when a value is unsupported; if only one side is -1 it still
		// comes back, and the caller's greater-than test then reports 0 for it.
		if (rxBytes == -1 && txBytes == -1) {
			SdkLog.logWarn(FONEBOX_MANAGER_TAG, "get traffic stats error.");
			return null;
		}
		
		return new TrafficCounter(rxBytes, txBytes);
	}
}
