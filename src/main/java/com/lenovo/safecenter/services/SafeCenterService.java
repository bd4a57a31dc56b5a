/*
 * Background service that answers permission requests from the system hook. onStartCommand records
 * each request under its valueName, then either answers at once from the stored setting or posts a
 * SHOW_NOTIF_SMS_PAGE event for the question page; an answer is recorded through setDecision.
 * Answers and pending requests live in static concurrent maps, so getDecision can read an answer
 * while setDecision stores it, logs it and drops the request. onCreate starts SystemHookThread.
 */
package com.lenovo.safecenter.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.permission.AppPermissionUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galdevio.event.EventBus;

/**
 * The service that works with the system hook. On creation it checks the hook and installs its
 * library where it is missing (SystemHookThread). The hook starts it with a request to ask the user
 * about (an app sending an SMS, pid 11, or turning on WLAN 16, 3G 17 or Bluetooth 51; extras pid,
 * uid, packageName, content "number,body" and valueName). An app that is trusted, or whose setting
 * for the request's permission type is allow or deny, is answered from the permission table; for
 * "ask" the service opens the question page. It holds the answer for the hook, keyed by the
 * request's value name: 0 allow, 1 block, -1 not answered yet; each answer given to a request is
 * written to the permission log (safe_log).
 */
public class SafeCenterService extends Service {
	static final String HOOK_LIBRARY = "/system/libsystemhook-22.so";
	/**
	 * Answers by valueName: 0 allow, 1 block. A key with no entry reads as -1 through getDecision.
	 */
	private static final Map<String, Integer> decisions = new ConcurrentHashMap<String, Integer>();
	/** The requests not answered yet, by value name, and the context their answers are logged in. */
	private static final Map<String, Intent> requests = new ConcurrentHashMap<String, Intent>();
	/**
	 * Set on every request so that the static setDecision has a context to open the log database.
	 */
	private static Context logContext;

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
			// Any earlier answer for the same valueName is dropped first, so getDecision returns
			// -1 until this request is answered.
			decisions.remove(intent.getStringExtra("valueName"));
			logContext = getApplicationContext();
			requests.put(intent.getStringExtra("valueName"), intent);
			String setting = storedSetting(intent.getStringExtra("packageName"), intent.getIntExtra("pid", 0));
			// Only "0" and "1" are answered here; "2", null or any other value goes to the
			// question page.
			if ("0".equals(setting) || "1".equals(setting)) {
				// For example, setting "1" stores decision 1, which means block, and logs it
				// immediately.
				setDecision(intent.getStringExtra("valueName"), Integer.parseInt(setting));
				return START_STICKY;
			}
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

	/** The app's setting for the request's permission type: "0" allow (also for a trusted app), "1" deny, "2" ask, or null. */
	private String storedSetting(String packageName, int pid) {
		String type = AppPermissionUtil.getAppTypeByPid(pid);
		// An empty permission type for the request number means there is no stored setting, so the
		// request becomes a question.
		if (packageName == null || type.length() == 0) {
			return null;
		}
		AppDatabase store = new AppDatabase(this);
		try {
			// A trusted app is allowed whatever its per-type setting says.
			return store.isAppTrusted(packageName) ? "0" : store.queryPerEnable(packageName, type);
		} finally {
			// Closing in finally releases the database on every path, including a query that
			// throws.
			store.close();
		}
	}

	public static void setDecision(String key, int decision) {
		decisions.put(key, decision);
		// Because the request is removed, it is logged only once: a second answer for the same key
		// updates the decision but finds no request to log.
		Intent request = requests.remove(key);
		if (request != null) {
			String packageName = request.getStringExtra("packageName");
			AppDbHelper log = new AppDbHelper(logContext);
			// The log row holds the package, its label, the request's pid and the decision.
			log.addLog(packageName, appLabel(logContext, packageName), request.getIntExtra("pid", 0), decision);
			log.close();
		}
	}

	private static String appLabel(Context context, String packageName) {
		try {
			return context.getPackageManager().getApplicationInfo(packageName, 0)
					.loadLabel(context.getPackageManager()).toString();
		} catch (Exception e) {
			return packageName;
		}
	}

	public static int getDecision(String key) {
		Integer decision = decisions.get(key);
		return decision == null ? -1 : decision;
	}

	/** Whether the hook library is in place in the system folder. */
	static boolean checkHookInstalled(SafeCenterService service, Context context) {
		// Only the existence of the file at HOOK_LIBRARY is tested.
		return new File(HOOK_LIBRARY).exists();
	}

	static void onHookStartupComplete(SafeCenterService service) {
		Log.d("SafeCenterService", "system hook startup complete, library installed: "
				+ checkHookInstalled(service, service.context));
	}
}
