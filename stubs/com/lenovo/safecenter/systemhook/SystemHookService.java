/*
 * Stand-in for the system hook: the native library /system/libsystemhook-22.so that the system
 * loads and the system service "safecenter.system22" that it runs (neither can be had here). A run
 * puts it in place the way the system registers it, under Robolectric with
 *     ShadowServiceManager.addBinderService(SystemHookService.NAME, SystemHookService.class, hook);
 * it then answers the app's check that the service runs. As the hook does, it writes each use of
 * the microphone or the camera by an app, with what it did, to the app's anti-tapping log, and it
 * asks the app's SafeCenterService to put a request (an app sending an SMS or turning on a radio)
 * to the user; the answer it enforces is SafeCenterService.getDecision of the request.
 */
package com.lenovo.safecenter.systemhook;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.lenovo.safecenter.lenovoAntiSpam.utils.HarassFilter;
import com.lenovo.safecenter.services.AntiTapStore;

import java.util.ArrayList;
import java.util.List;

public class SystemHookService extends Binder implements IInterface {
	public static final String NAME = "safecenter.system22";
	/** The hook's ids of the requests and devices it watches (the permission ids of the app). */
	public static final int SEND_SMS = 11;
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

	/**
	 * An app asks to send an SMS (content "number,body") or to turn a radio on; valueName names
	 * the request.
	 */
	public void askUser(int request, int uid, String packageName, String content, String valueName) {
		context.startService(new Intent("com.lenovo.safecenter.services.SafeCenterService")
				.setPackage(context.getPackageName()).putExtra("pid", request).putExtra("uid", uid)
				.putExtra("packageName", packageName).putExtra("content", content)
				.putExtra("valueName", valueName));
	}

	/** The numbers of the calls the hook ended, in order (there is no radio here to hang up). */
	public final List<String> endedCalls = new ArrayList<String>();

	/**
	 * The phone received an SMS: the app's HarassFilter decides; unless it takes the SMS, the hook
	 * delivers it to the system's SMS inbox. Answers whether it was delivered.
	 */
	public boolean onSmsReceived(String number, String body) {
		long time = System.currentTimeMillis();
		if (HarassFilter.filterSms(context, number, body, time)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("address", number);
		values.put("body", body);
		values.put("date", time);
		values.put("read", 0);
		values.put("type", 1);
		context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		return true;
	}

	/** A call rings from the number: the hook ends it when the app's HarassFilter says so. */
	public boolean onIncomingCall(String number) {
		if (!HarassFilter.filterCall(context, number, System.currentTimeMillis())) {
			return false;
		}
		endedCalls.add(number);
		return true;
	}
}
