/*
 * Stand-in for the system hook: the native library /system/libsystemhook-22.so that the system
 * loads and the system service "safecenter.system22" that it runs (neither can be had here). A run
 * puts it in place the way the system registers it, under Robolectric with
 *     ShadowServiceManager.addBinderService(SystemHookService.NAME, SystemHookService.class, hook);
 * it then answers the app's check that the service runs. As the hook does, it writes each use of
 * the microphone or the camera by an app, with what it did, to the app's anti-tapping log.
 */
package com.lenovo.safecenter.systemhook;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.lenovo.safecenter.services.AntiTapStore;

public class SystemHookService extends Binder implements IInterface {
	public static final String NAME = "safecenter.system22";
	/** The hook's ids of the devices it watches (the permission ids of the app). */
	public static final int MICROPHONE = 6;
	public static final int CAMERA = 7;

	private final Context context;

	public SystemHookService(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/** An app opened the device; action 0: the hook let it, 1: it blocked it. */
	public void onDeviceUsed(String packageName, int device, int action) {
		AntiTapStore store = new AntiTapStore(context);
		store.addLog(packageName, device, action, System.currentTimeMillis());
		store.close();
	}
}
