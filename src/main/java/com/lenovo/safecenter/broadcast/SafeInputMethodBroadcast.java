/*
 * Declares a broadcast receiver with window manager and layout parameter fields; its onReceive
 * handler takes no action.
 */
package com.lenovo.safecenter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

public class SafeInputMethodBroadcast extends BroadcastReceiver {

	WindowManager.LayoutParams params;
	WindowManager wm;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
