/*
 * Long-running foreground service that runs several jobs. onCreate opens AntiTapStore and
 * AppRecordStore, starts PaymentDatabaseStarter, listens to the call state, and registers for the
 * traffic-reply broadcast. A call is timed from off-hook to idle, and then AntiTapEventThread
 * runs. For traffic correction, onStartCommand picks the slot and starts AutoCorrectThread;
 * onAutoCorrectDone stores the query number and watches the SMS provider; the reply broadcast
 * starts TrafficCorrectionThread; onCorrectionResult stops watching, and notifyCorrectionResult
 * applies the traffic and posts the outcome.
 */
package com.lenovo.safecenter.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MultiSIMUtils;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.safecenter.adapter.AppRecordStore;
import com.lenovo.safecenter.adapter.ContextHolder;
import com.lenovo.safecenter.R;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.aresengine.SmsEntity;
import com.tencent.tmsecure.module.network.CorrectionDataInfo;
import com.tencent.tmsecure.module.network.TrafficCorrectionConfig;
import com.tencent.tmsecure.module.network.TrafficCorrectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.netmonitor.sms.NetPreferences;
import zenderen.modulelib.netmonitor.sms.SimPreferences;
import zenderen.modulelib.netmonitor.sms.SmsObserver;
import zenderen.modulelib.sim.SimcardInfo;

/**
 * The background security service, started at start-up and kept in the foreground with the
 * status notification. It seeds the payment-safety app table, and after each call it shows the
 * anti-tapping page for the apps that used the microphone or camera during the call. Started with
 * "correct" (the SIM slot in "sim_slot", or "correct_slot" from the scheduled correction), it sends
 * the operator's traffic query SMS from that slot, watches the SMS inbox for the reply and hands
 * the traffic it reports to the traffic monitor.
 */
public class SecurityService extends Service {
	/** When the call in progress went off-hook; 0 when no call is pending. */
	public static long lastCallTime;
	/** When the safe-mode screens last wrote an SMS of their own. */
	public static long lastSmsTime;
	/** Address and text of the traffic-correction SMS last sent. */
	public static String phoneNumber;
	public static String messageContent;
	/** Held by each install-time scan, so that the scans run one at a time. */
	public static final Object scanLock = new Object();
	/** Numbers that an SMS restored from the intercept log is never blacklisted for. */
	public static final List<String> trustedNumbers = new CopyOnWriteArrayList<String>();
	public static final List<String> systemNumbers = new CopyOnWriteArrayList<String>();

	/**
	 * Set in onCreate and cleared in onDestroy; onAutoCorrectDone does nothing while it is null.
	 */
	private static SecurityService instance;

	AntiTapStore antiTapStore;
	AppRecordStore recordStore;

	final NetMonitorManager netMonitor = NetMonitorManager.getInstance();
	/**
	 * The SIM slot of the current correction, overwritten by each start that has "correct" set.
	 */
	int simSlot;
	SimcardInfo simcard;
	NetSettingsAccessor trafficPolicy;
	TrafficCorrectionManager trafficCorrector;
	TrafficCorrectionConfig correctionConfig;
	final ArrayList<CorrectionDataInfo> infoList = new ArrayList<CorrectionDataInfo>();
	/**
	 * Every code passed to onCorrectionResult is appended here, so the list grows for the life of
	 * the service.
	 */
	final List<Integer> resultCodes = new ArrayList<Integer>();
	MultiSIMUtils multiSimSms;
	SmsManager singleSimSms;
	/** The operator's reply to the query SMS. */
	SmsEntity correctionRequest;
	/**
	 * Non-null only while a reply is awaited; it is created and cleared under the service's lock.
	 */
	private SmsObserver replyObserver;

	/** what 2: show the string arg1. */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				// The int overload of makeText reads arg1 as a string resource id.
				Toast.makeText(SecurityService.this, msg.arg1, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** Where the outcome of a correction is shown. */
	Handler correctionCallback = handler;

	private PhoneStateListener callListener;

	/** SmsObserver's broadcast of the operator's reply (extras number, content). */
	private final BroadcastReceiver replyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new SmsEntity is built for each broadcast and filled with the reply's sender and
			// text before TrafficCorrectionThread starts.
			correctionRequest = new SmsEntity();
			correctionRequest.phonenum = intent.getStringExtra("number");
			correctionRequest.body = intent.getStringExtra("content");
			new TrafficCorrectionThread(SecurityService.this).start();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set before the threads below start, so the static callbacks can find the
		// service.
		instance = this;
		// The service goes to the foreground before any other work, keeping it running behind its
		// notification.
		new ForegroundServiceHelper(this).showForegroundNotification();
		antiTapStore = new AntiTapStore(this);
		recordStore = new AppRecordStore(new ContextHolder(this));
		new PaymentDatabaseStarter(this).start();
		callListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				onCallState(state);
			}
		};
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		trafficCorrector = ManagerCreator.getManager(TrafficCorrectionManager.class);
		multiSimSms = MultiSIMUtils.getDefault(this);
		singleSimSms = SmsManager.getDefault();
		// RECEIVER_NOT_EXPORTED means other apps cannot deliver the reply broadcast to this
		// receiver.
		registerReceiver(replyReceiver, new IntentFilter("com.lenovo.safecenter.net.traffic.correct"),
				RECEIVER_NOT_EXPORTED);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getBooleanExtra("correct", false)) {
			// sim_slot takes precedence over correct_slot, and 0 is used when neither is given; an
			// intent with only correct_slot=1 gives slot 1.
			simSlot = intent.getIntExtra("sim_slot", intent.getIntExtra("correct_slot", 0));
			// auto_correct_flag, which defaults to false, is handed to AutoCorrectThread.
			new AutoCorrectThread(this, intent.getBooleanExtra("auto_correct_flag", false)).start();
		}
		// With START_STICKY the system recreates the service after killing it and may pass a null
		// intent, which the check above skips.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
				PhoneStateListener.LISTEN_NONE);
		// The receiver registered in onCreate is removed here, and any SMS observer still waiting
		// is unregistered.
		unregisterReceiver(replyReceiver);
		stopWatchingReplies();
		instance = null;
		super.onDestroy();
	}

	/** A call starts when it goes off-hook; when it ends, the apps that listened are shown. */
	void onCallState(int state) {
		// lastCallTime == 0 keeps the first off-hook time, so repeated off-hook reports during one
		// call do not restart the timing.
		if (state == TelephonyManager.CALL_STATE_OFFHOOK && lastCallTime == 0) {
			lastCallTime = System.currentTimeMillis();
		} else if (state == TelephonyManager.CALL_STATE_IDLE && lastCallTime != 0) {
			// The anti_tapping preference defaults to on. When it is off, lastCallTime is cleared
			// here; when it is on, the value is left for AntiTapEventThread.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("anti_tapping", true)) {
				new AntiTapEventThread(this).start();
			} else {
				lastCallTime = 0;
			}
		}
	}

	/**
	 * The query SMS is sent: the reply is awaited from its address (SmsObserver matches the
	 * sender against the number stored here).
	 */
	static void onAutoCorrectDone(boolean autoCorrect) {
		SecurityService service = instance;
		if (service == null) {
			return;
		}
		NetPreferences prefs = NetPreferences.create(service);
		prefs.setTrafficCorrectNumber(phoneNumber);
		prefs.setTrafficAutoCorrect(autoCorrect);
		// The null check and the registration run under the service's lock, as stopWatchingReplies
		// does, so two done calls register only one observer.
		synchronized (service) {
			if (service.replyObserver == null) {
				service.replyObserver = new SmsObserver(service, service.handler);
				service.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true,
						service.replyObserver);
			}
		}
	}

	/** The reply is read: no further one is awaited. */
	void onCorrectionResult(int errCode) {
		resultCodes.add(errCode);
		stopWatchingReplies();
	}

	private synchronized void stopWatchingReplies() {
		if (replyObserver != null) {
			getContentResolver().unregisterContentObserver(replyObserver);
			replyObserver = null;
		}
	}

	/**
	 * Hands the month's used traffic of the reply to the traffic monitor (from the left traffic
	 * and the SIM's quota when the reply names only that), and shows the outcome.
	 */
	static void notifyCorrectionResult(SecurityService service, Context context, int errCode, long usedKb,
			int slot, long leftKb, Handler callback) {
		// Kilobytes are converted to bytes; for example, 2048 KB becomes 2097152 bytes.
		long usedBytes = usedKb * 1024;
		// A negative usedKb on success means the reply gave only the traffic left.
		if (errCode == 0 && usedKb < 0) {
			long quota = SimPreferences.create(context, service.simcard).getMonthLimitTraffic();
			// Used traffic is the monthly quota minus what is left: a quota of 104857600 bytes
			// with 20480 KB left gives 104857600 - 20971520 = 83886080 bytes. With no quota, or no
			// value for the traffic left, it becomes -1, which counts as failure below.
			usedBytes = quota > 0 && leftKb >= 0 ? quota - leftKb * 1024 : -1;
		}
		int message = R.string.traffic_correct_failed;
		// Only a success with a known, non-negative usage updates the monitor and broadcasts the
		// month change; every other case shows the failure text.
		if (errCode == 0 && usedBytes >= 0) {
			service.netMonitor.applyMonthlyCorrection(context, service.simcard, usedBytes);
			// setPackage delivers the month-change broadcast only within this app.
			context.sendBroadcast(new Intent("com.lenovo.safecenter.net.traffic.monthinfochanged")
					.setPackage(context.getPackageName()));
			message = R.string.traffic_correct_done;
		}
		// The callback receives what 2 with the string id in arg1; the service's own handler shows
		// it as a toast.
		callback.obtainMessage(2, message, 0).sendToTarget();
	}

	/** The payment-safety table is seeded (or was full already). */
	void onPaymentDatabaseReady() {
		Log.d("SecurityService", "payment database ready");
	}
}
