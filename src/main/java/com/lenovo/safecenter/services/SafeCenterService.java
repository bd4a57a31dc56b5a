package com.lenovo.safecenter.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.safecenter.alert.Event;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galdevio.event.EventBus;

/**
 * The service that works with the system hook. On creation it checks the hook and installs its
 * library where it is missing (SystemHookThread). The hook starts it with a request to ask the user
 * about (an app sending an SMS, pid 11, or turning on WLAN 16, 3G 17 or Bluetooth 51; extras pid,
 * uid, packageName, content "number,body" and valueName): the service opens the question page and
 * holds the user's answer for the hook, keyed by the request's value name: 0 allow, 1 block, -1 not
 * answered yet.
 */
public class SafeCenterService extends Service {
	static final String HOOK_LIBRARY = "/system/libsystemhook-22.so";
	private static final Map<String, Integer> decisions = new ConcurrentHashMap<String, Integer>();

	Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		new SystemHookThread(this).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("valueName") != null) {
			decisions.remove(intent.getStringExtra("valueName"));
			Event event = new Event(this, Event.EventType.SHOW_NOTIF_SMS_PAGE);
			event.putInt("pid", intent.getIntExtra("pid", 0));
			event.putInt("uid", intent.getIntExtra("uid", 0));
			event.putString("packageName", intent.getStringExtra("packageName"));
			event.putString("content", intent.getStringExtra("content"));
			event.putString("valueName", intent.getStringExtra("valueName"));
			EventBus.getDefault().post(event);
		}
		return START_STICKY;
	}

	public static void setDecision(String key, int decision) {
		decisions.put(key, decision);
	}

	public static int getDecision(String key) {
		Integer decision = decisions.get(key);
		return decision == null ? -1 : decision;
	}

	/** Whether the hook library is in place in the system folder. */
	static boolean checkHookInstalled(SafeCenterService service, Context context) {
		return new File(HOOK_LIBRARY).exists();
	}

	static void onHookStartupComplete(SafeCenterService service) {
		Log.d("SafeCenterService", "system hook startup complete, library installed: "
				+ checkHookInstalled(service, service.context));
	}
}
