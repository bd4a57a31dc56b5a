/*
 * Stand-in for the system hook: the native library /system/libsystemhook-22.so that the system
 * loads and the system service "safecenter.system22" that it runs (neither can be had here). It is
 * put in place the way the system starts it, under Robolectric with SystemHookService.start(app):
 * it then answers the app's check that the service runs, and, as the hook does, it writes each use
 * of the microphone or the camera by an app, with what it did, to the app's anti-tapping log.
 */
package com.lenovo.safecenter.systemhook;

import android.content.Context;
import android.os.Binder;
import android.os.ServiceManager;

import com.lenovo.safecenter.services.AntiTapStore;

public class SystemHookService extends Binder {
	public static final String NAME = "safecenter.system22";
	/** The hook's ids of the devices it watches (the permission ids of the app). */
	public static final int MICROPHONE = 6;
	public static final int CAMERA = 7;

	private final Context context;

	private SystemHookService(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SystemHookService start(Context context) {
		SystemHookService hook = new SystemHookService(context);
		ServiceManager.addService(NAME, hook);
		return hook;
	}

	/** An app opened the device; action 0: the hook let it, 1: it blocked it. */
	public void onDeviceUsed(String packageName, int device, int action) {
		AntiTapStore store = new AntiTapStore(context);
		store.addLog(packageName, device, action, System.currentTimeMillis());
		store.close();
	}
}
