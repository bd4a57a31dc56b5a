/*
 * Computes the active SIM's mobile data usage from the system network statistics service and
 * stores the results through Const. The stored values are today's bytes, this month's bytes, the
 * bytes left under the monthly limit and the percentage used. After storing them it refreshes the
 * traffic notification and notifies observers. Both public runners work on a new thread and follow
 * the path statsTrafficMobile, then doStats, then the per-window summary queries; statsInLimit is
 * gated by the shared isDone flag, which the handler resets. statsSystemMonthTraffic instead
 * returns the month's bytes to its caller without storing anything.
 */
package com.lenovo.safecenter.utils.traffic4;

import android.content.Context;
import android.net.INetworkStatsService;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Handler;
import android.os.Message;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import zenderen.baseui.notification.NotificationHelper;
import com.lenovo.safecenter.utils.WflUtils;

import java.text.SimpleDateFormat;

public class TrafficUtils {

	/**
	 * Set to the start time of each manual run.
	 */
	private static long lastStatsTime = 0;
	/**
	 * Start time of the latest run from either entry point; statsTrafficMobile reads it to log
	 * elapsed time, and it is shared by every worker thread.
	 */
	private static long startTime = 0;
	/**
	 * True while a limited run may start; false from the start of a limited run until the handler
	 * receives message 0.
	 */
	private static boolean isDone = true;
	// Allows the next limited stats run once the delay posted in statsTrafficMobileInLimit has passed
    private final static Handler mHandler = new Handler() {
		// Only message 0 has an effect; any other value is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
		      case 0:
		    	  isDone = true;
		    	  break;
		      default:
		        break;
		    }
		}
	};
	
	/**
	 * Skips the stats run while isDone is false, but still overwrites startTime first. The gate
	 * reopens one minute after a run finishes, so with a run ending at 10:00:05, further calls do
	 * nothing until 10:01:05.
	 */
	public static void statsTrafficMobileInLimit(final Context context) {
		new Thread(new Runnable() {
	         public void run() {
	        	 startTime = System.currentTimeMillis();
	        	 if (isDone) {
	        		 Log.i("3.6", Thread.currentThread().getName() + "====>TrafficUtils statsTrafficMobileInLimit() start...");
	        		 isDone = false;
	        		 statsTrafficMobile(context);
	        		 // 1*60*1000 is 60000 ms.
	        		 mHandler.sendEmptyMessageDelayed(0, 1*60*1000);
	        	 }
	         }
		 }).start();
	}
	
	/**
	 * Runs unconditionally, ignoring isDone and posting no delayed message, so it neither waits
	 * for nor resets the limited gate.
	 */
	public static void manualStatsTrafficMobile(final Context context) {
		new Thread(new Runnable() {
	         public void run() {
	        	 Log.i("wu0wu", Thread.currentThread().getName() + "====>TrafficUtils manualStatsTrafficMobile() start...");
	        	 startTime = System.currentTimeMillis();
	        	 lastStatsTime = startTime;
	        	 statsTrafficMobile(context);
	        	 long endTime = System.currentTimeMillis();
	        	 long usedTime = endTime - startTime;
	        	 Log.i("wu0wu", Thread.currentThread().getName() + "====>TrafficUtils manualStatsTrafficMobile() end...");
	         }
		 }).start();
	}

	/**
	 * Builds a template covering all mobile networks for the active subscriber and hands it to
	 * doStats. The logged time is measured from the startTime set by the calling runner.
	 */
	private static void statsTrafficMobile(Context context) {
		INetworkStatsService statsService = INetworkStatsService.Stub.asInterface(ServiceManager.getService("netstats"));
		String simSubscriberId = WflUtils.getActiveSubscriberId(context);
		NetworkTemplate template = NetworkTemplate.buildTemplateMobileAll(simSubscriberId);
		doStats(statsService, template, simSubscriberId, context);
		long endTime = System.currentTimeMillis();
		long usedtime = endTime - startTime;
		Log.i("wu0wu", Thread.currentThread().getName() + "====>TrafficUtils statsTrafficMobile() end...");
		Log.i("wu0wu", Thread.currentThread().getName() + "====>TrafficUtils statsTrafficMobile() usedTime=" + usedtime + "+++++++++++++++++++");
	}

	private static void doStats(INetworkStatsService statsService, NetworkTemplate template, String simSubscriberId, Context context) {
		Log.i("wu0wu", Thread.currentThread().getName() + "====>TrafficUtils doStats()  start...");
		long startTimeToday = WflUtils.getTriggerTime(0, 0, 0);
		long startTimeMonth = WflUtils.parseMonthStartTime(System.currentTimeMillis());
		long end = System.currentTimeMillis();
		
		long totalToday;
		long totalMonth;
		// Without a subscriber ID the service is not queried, and the totals already stored in
		// Const are reused unchanged.
		if (TextUtils.isEmpty(simSubscriberId)) {
			Log.i("wu0wu", Thread.currentThread().getName() + "====>simSubscriberId==null");
			totalToday = Const.getTodayUsedTraffic();
			totalMonth = Const.getMonthUsedTraffic();
		} else {
			Log.i("wu0wu", Thread.currentThread().getName() + "====>simSubscriberId!=null");
			totalToday = statsTodayTrafficForAllUid(statsService, template, startTimeToday, end);
			totalMonth = statsMonthTrafficForAllUid(statsService, template, startTimeMonth, end);
		}
		
		// The traffic-check row is keyed by subscriber. When element 0 is non-empty, element 1 is
		// parsed as a time in milliseconds. If that time falls in the current month, element 2 is
		// added as is to the byte total.
		if (!TextUtils.isEmpty(simSubscriberId)) {
			Log.i("wu0wu", Thread.currentThread().getName() + "====>TrafficUtils doStats()  read trafficCheck start...");
			AppDatabase mAppDatabase = new AppDatabase(context);
			String[] trafficCheckDatas = mAppDatabase.queryTrafficCheck(simSubscriberId);
			if (!TextUtils.isEmpty(trafficCheckDatas[0])) {
				if (WflUtils.isInTheSameMonth(System.currentTimeMillis(), Long.valueOf(trafficCheckDatas[1]))) {
					Log.i("wu0wu", Thread.currentThread().getName() + "====>trafficCheckDatas[2]=" + trafficCheckDatas[2]);
					totalMonth += Long.valueOf(trafficCheckDatas[2]);
				}
			}
			Log.i("wu0wu", Thread.currentThread().getName() + "====>TrafficUtils doStats()  read trafficCheck end...");
		}
		// The stored limit is scaled by 1024*1024; for example "500" becomes 524288000 bytes.
		long monthLimit = Long.valueOf(Const.getMonthLimitTraffic());
		monthLimit *= 1024*1024;
		long monthFree = monthLimit - totalMonth;
		// monthLimit - monthFree equals totalMonth, so this is used*100/limit. For example,
		// 262144000 used of 524288000 gives 50, and usage past the limit gives values above 100.
		int progress = (int)((monthLimit - monthFree) * 100 / monthLimit);
		Log.i("wu0wu", Thread.currentThread().getName() + "====>" + "progress=" + progress);
		// Values are stored before the notification and observers are refreshed so that both read
		// the new figures.
		Const.setTodayUsedTraffic(totalToday);
		Const.setMonthFreeTraffic(monthFree);
		Const.setMonthUsedTraffic(totalMonth);
		Const.setProgressTrafficMonthUsed(progress);
		Log.i("wu0wu", Thread.currentThread().getName() + "====>showNotification start..");
		NotificationHelper.updateTrafficNotification(context);
		ZendeRenObservable.get(context).noticeRefreshTrafficInfo();
		Log.i("wu0wu", Thread.currentThread().getName() + "====>ZendeRenObservable noticeRefreshTrafficInfo end..");
		// Once usage is past the limit and the warning setting is on, the alert is reissued on
		// every run.
		if (Const.isOutMonthLimitTrafficWarn() && monthFree < 0) {
			WflUtils.showTariffOutLimitNotification(context, context.getString(R.string.zenderen_tariff_warn_text), context.getString(R.string.curr_month_traffic_out_limit_warm_text), 273);
		}
		Log.i("wu0wu", Thread.currentThread().getName() + "====>" + "totalToday=" + totalToday);
		Log.i("wu0wu", Thread.currentThread().getName() + "====>" + "totalMonth=" + totalMonth);
		Log.i("wu0wu", "startTimeToday=" + WflUtils.convertLongTime2DateFormat(Long.valueOf(startTimeToday), new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")));
		Log.i("wu0wu", "startTimeMonth=" + WflUtils.convertLongTime2DateFormat(Long.valueOf(startTimeMonth), new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")));
		Log.i("wu0wu", Thread.currentThread().getName() + "====>TrafficUtils doStats()  end...");
	}
	
	/**
	 * Runs on the caller's thread and makes a blocking service call. It skips the empty-subscriber
	 * check and the traffic-check offset, and stores nothing.
	 */
	public static long statsSystemMonthTraffic(Context context) {
		INetworkStatsService statsService = INetworkStatsService.Stub.asInterface(ServiceManager.getService("netstats"));
		long startTimeMonth = WflUtils.parseMonthStartTime(System.currentTimeMillis());
		long end = System.currentTimeMillis();
		
		long totalMonth;
		String simSubscriberId = WflUtils.getActiveSubscriberId(context);
		NetworkTemplate template = NetworkTemplate.buildTemplateMobileAll(simSubscriberId);
		totalMonth = statsMonthTrafficForAllUid(statsService, template, startTimeMonth, end);
		return totalMonth;
	}
	
	/**
	 * Sums every UID's bytes in the window with tags excluded. Any exception is logged and 0 is
	 * returned.
	 */
	private static long statsTodayTrafficForAllUid(INetworkStatsService statsService, NetworkTemplate template, long start, long end) {
		long totalToday = 0;
		try {
			NetworkStats statsSummary = statsService.openSession().getSummaryForAllUid(template, start, end, false);
			totalToday = statsSummary.getTotalBytes();
	    } catch (Exception e) {
	    	Log.i("wu0wu", "getSummaryForNetwork error " + e.toString());
	    }
		return totalToday;
	}
	
	/**
	 * Same query as the today variant; only the window the caller passes in differs.
	 */
	private static long statsMonthTrafficForAllUid(INetworkStatsService statsService, NetworkTemplate template, long start, long end) {
		long totalMonth = 0;
		try {
			NetworkStats statsSummary = statsService.openSession().getSummaryForAllUid(template, start, end, false);
			totalMonth = statsSummary.getTotalBytes();
	    } catch (Exception e) {
	    	Log.i("wu0wu", "getSummaryForNetwork error " + e.toString());
	    }
		return totalMonth;
	}
	
	/**
	 * Adds received and transmitted bytes from the network-wide summary for the window; exceptions
	 * are logged.
	 */
	private void statsSettingUiTodayTraffic(INetworkStatsService statsService, NetworkTemplate template, long start, long end) {
		NetworkStats.Entry devTotal = null;
		long total;
		try {
	        NetworkStats statsSummary = statsService.openSession().getSummaryForNetwork(template, start, end);
	        // Passing null lets getTotal allocate the entry it fills.
	        devTotal = statsSummary.getTotal(devTotal);
	        total = devTotal.rxBytes + devTotal.txBytes;
	    } catch (Exception e) {
	    	Log.i("wu0wu", "getSummaryForNetwork error " + e.toString());
	    }
	}
	
	/**
	 * Same network-wide sum as the today variant, over the month window.
	 */
	private void statsSettingUiMonthTraffic(INetworkStatsService statsService, NetworkTemplate template, long startTimeMonth, long end) {
		NetworkStats.Entry devTotal = null;
		long total;
		try {
	        NetworkStats statsSummary = statsService.openSession().getSummaryForNetwork(template, startTimeMonth, end);
	        devTotal = statsSummary.getTotal(devTotal);
	        total = devTotal.rxBytes + devTotal.txBytes;
	    } catch (Exception e) {
	    	Log.i("wu0wu", "getSummaryForNetwork error " + e.toString());
	    }
	}

}
