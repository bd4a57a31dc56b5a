package com.lenovo.safecenter.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.safecenter.adapter.AppRecordStore;
import com.lenovo.safecenter.adapter.ContextHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The background security service, started at start-up and kept in the foreground with the
 * status notification. It seeds the payment-safety app table, and after each call it shows the
 * anti-tapping page for the apps that used the microphone or camera during the call.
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

	AntiTapStore antiTapStore;
	AppRecordStore recordStore;

	/** what 2: show the string arg1. */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Toast.makeText(SecurityService.this, msg.arg1, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private PhoneStateListener callListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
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
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/** A call starts when it goes off-hook; when it ends, the apps that listened are shown. */
	void onCallState(int state) {
		if (state == TelephonyManager.CALL_STATE_OFFHOOK && lastCallTime == 0) {
			lastCallTime = System.currentTimeMillis();
		} else if (state == TelephonyManager.CALL_STATE_IDLE && lastCallTime != 0) {
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("anti_tapping", true)) {
				new AntiTapEventThread(this).start();
			} else {
				lastCallTime = 0;
			}
		}
	}

	/** The payment-safety table is seeded (or was full already). */
	void onPaymentDatabaseReady() {
		Log.d("SecurityService", "payment database ready");
	}
}
