package com.lenovo.safecenter.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service that works with the system hook. On creation it checks the hook and installs its
 * library where it is missing (SystemHookThread). It holds the user's answer to each request that
 * the hook asks about (an app sending an SMS or turning on a radio), keyed by the request's value
 * name: 0 allow, 1 block, -1 not answered yet.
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
