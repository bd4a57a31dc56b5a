/*
 * Short-lived service started through action strings: each recognised action runs policy,
 * traffic-sync or SIM-correction work, and most paths end by asking the handler to stop the
 * service. Work runs on NetMonitorHelper's executor and then posts a message back to handler.
 * Message 6 calls stopSelf; message 0 may open a weekly traffic dialog and then sends 6. Per-slot
 * correction compares the time since the SIM's last correction with its stored cycle to decide
 * whether to start a separate correction service.
 */
package zenderen.modulelib.netmonitor;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.lenovo.safecenter.net.traffic.TrafficPrefs;

import java.util.Calendar;
import java.util.Date;

import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings.CorrectFrequency;
import zenderen.modulelib.netmonitor.sms.NetPreferences;
import zenderen.modulelib.netmonitor.sms.SimPreferences;
import zenderen.modulelib.netmonitor.task.NetMonitorHelper;
import zenderen.modulelib.netmonitor.task.NetworkUtil;
import zenderen.modulelib.netmonitor.task.TimeUtils;
import zenderen.modulelib.sim.SimcardInfo;

public class TrafficStatisticsService extends Service {
	/**
	 * Reassigned from NetMonitorManager.getInstance() in each worker thread before use.
	 */
	NetMonitorManager trafficManager;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent == null) {
			// A null intent returns START_REDELIVER_INTENT right away, without doing any work or
			// sending a stop message.
			return Service.START_REDELIVER_INTENT;
		} else if ("com.lenovo.safecenter.traffic.service.RTC"
				.equals(intent.getAction())) {

			final Thread updateTotalTrafficThread = new Thread() {
				@Override
				public void run() {
					boolean isAnyNetworkConnected = NetworkUtil
							.isAnyNetworkConnected(TrafficStatisticsService.this);
					// Policy is applied and traffic synced only while some network is connected;
					// only then is message 6 sent.
					if (isAnyNetworkConnected) {
						trafficManager = NetMonitorManager.getInstance();

						trafficManager
								.applyPolicy(TrafficStatisticsService.this);

						trafficManager = NetMonitorManager.getInstance();
						trafficManager
								.syncTrafficToDb(TrafficStatisticsService.this);// 同步本次手机与卡的流量数据到内置数据库

						handler.sendEmptyMessage(6);
					}
				}
			};
			
			NetMonitorHelper.getExecutor().execute(updateTotalTrafficThread);
		} else if ("com.lenovo.safecenter.deletetraffic.service.RTC"
				.equals(intent.getAction())) {
			Thread deletetrafficThread = new Thread() {
				@Override
				public void run() {
					trafficManager = NetMonitorManager.getInstance();
					trafficManager
							.applyPolicy(TrafficStatisticsService.this);
					handler.sendEmptyMessage(6);
				}
			};
			
			NetMonitorHelper.getExecutor().execute(deletetrafficThread);
		} else if ("com.lenovo.safecenter.correct.traffic.SIM.service.RTC"
				.equals(intent.getAction())) {
			// These two actions choose slot 0 or slot 1 and run the correction check directly on
			// the thread calling onStartCommand.
			correctTraffic(0);
		} else if ("com.lenovo.safecenter.correct.traffic.SIM2.service.RTC"
				.equals(intent.getAction())) {
			correctTraffic(1);
		} else if ("com.lenovo.safecenter.notice.traffic.ui.service.RTC"
				.equals(intent.getAction())) {
			Thread showdialogthread = new Thread() {
				@Override
				public void run() {
					trafficManager = NetMonitorManager.getInstance();
					trafficManager.applyPolicy(TrafficStatisticsService.this);
					handler.sendMessageDelayed(handler.obtainMessage(0), 10000);// 延时10s
				}
			};
			NetMonitorHelper.getExecutor().execute(showdialogthread);
		} else {
			// Any unrecognised non-null action applies the policy and then stops the service.
			Thread showdialogthread = new Thread() {
				@Override
				public void run() {
					trafficManager = NetMonitorManager.getInstance();
					trafficManager.applyPolicy(TrafficStatisticsService.this);
					handler.sendEmptyMessage(6);
				}
			};
			NetMonitorHelper.getExecutor().execute(showdialogthread);
		}
		int r = super.onStartCommand(intent, flags, startId);
		return r;
	}

	/**
	 * With no SIM in the slot the service stops at once. Otherwise a connected network is
	 * required, and correction is due once the time since getAutoCorrectTime reaches the cycle
	 * length.
	 */
	private void correctTraffic(int slot) {
		SimcardInfo simcardInfo = NetMonitorManager.getInstance().getSimcardInSlot(this, slot, false);
		if (simcardInfo != null) {
			boolean isAvailable = NetworkUtil.isAnyNetworkConnected(this);
			if (isAvailable) {
				SimPreferences sp = SimPreferences
						.create(this, simcardInfo);
				CorrectFrequency cycle = sp.getCorrectCycle();
				long nowTime = System.currentTimeMillis();
				long controlTime = sp.getAutoCorrectTime();
				long correctFriquence = 0;
				if (cycle == CorrectFrequency.EVERY_DAY) {
					// Cycle lengths in ms: 86,400,000 (daily), 259,200,000 (three days),
					// 604,800,000 (weekly). Any other cycle keeps 0, so any time past the mark is
					// due. Example: THREE_DAYS with the mark two days back gives 172,800,000 <
					// 259,200,000, so nothing starts.
					correctFriquence = 24 * 60 * 60 * 1000;
				} else if (cycle == CorrectFrequency.THREE_DAYS) {
					correctFriquence = 3 * 24 * 60 * 60 * 1000;
				} else if (cycle == CorrectFrequency.WEEKLY) {
					correctFriquence = 7 * 24 * 60 * 60 * 1000;
				}
				// 修改过时间，此处只要将校准时间标记为当前的时间即可
				if (nowTime <= controlTime) {

					sp.markAutoCorrectTime();
				} else {
					if (nowTime - controlTime >= correctFriquence) {

						// The correction time is marked before the correction service is started,
						// and the intent carries the correct and auto_correct_flag extras plus the
						// card's slot.
						sp.markAutoCorrectTime();
						Intent correctintent = new Intent();
						correctintent.setClassName(this,
								"com.lenovo.safecenter.services.SecurityService");
						correctintent.putExtra("correct", true);
						correctintent.putExtra("auto_correct_flag", true);
						correctintent.putExtra("correct_slot",
								simcardInfo.getSlot());
						this.startService(correctintent);
						handler.sendEmptyMessage(6);
					}
				}
			}
		} else {
			handler.sendEmptyMessage(6);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created without a Looper argument, so it handles messages on the Looper of the thread that
	 * constructs the service; the background threads post to it.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				long currentTime = System.currentTimeMillis();
				long timeofday = TimeUtils.getTodayTime(18, 29);
				long timeofnightt = TimeUtils.getTodayTime(18, 31);
				boolean isday = true;
				// The dialog window is the span between the two getTodayTime results, both ends
				// included.
				if (currentTime >= timeofday && currentTime <= timeofnightt) {
					isday = true;
				} else {
					isday = false;
				}
				Log.i("week", "time flag = " + isday);
				TrafficPrefs np = TrafficPrefs // where the weekly dialog keeps its "don't remind"
						.create(TrafficStatisticsService.this);
				// The weekly dialog is considered only when isTrafficDialogNotice returns false.
				if (!np.isTrafficDialogNotice()) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date());
					// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives 0 to 6, and
					// 5 is Friday.
					int week_of_date = calendar.get(Calendar.DAY_OF_WEEK) - 1;
					if (week_of_date == 5 && isday) {
						Log.i("week", "touch create dailog friday");
						Intent intent = new Intent();
						intent.setClassName(TrafficStatisticsService.this,
								"com.lenovo.safecenter.net.ui.TrafficShowDataDailog");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						TrafficStatisticsService.this.startActivity(intent);
					}
				}
				// The stop message follows whether or not the dialog was shown.
				TrafficStatisticsService.this.handler.sendEmptyMessage(6);
				break;
			case 6:// 关闭service
				TrafficStatisticsService.this.stopSelf();
				break;
			}
		}
	};

}
