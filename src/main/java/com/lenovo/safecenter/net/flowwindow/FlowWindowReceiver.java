/*
 * register attaches one receiver, not exported, to the application context for both actions, and
 * shows the window at once when NetStatusPrefs says it is on. The receiver holds at most one
 * FlowIcon: show creates one only when none exists, a visibility broadcast other than VISIBLE
 * hides and drops it, and the fix broadcast only changes an existing one.
 */
package com.lenovo.safecenter.net.flowwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import zenderen.modulelib.netstatus.NetStatusPrefs;

/**
 * Shows and hides the floating speed window as the display setting asks (FLOW_VISIBILITY), and
 * fixes it in place or lets it be dragged (FLOW_FIX). It lives as long as the process: start-up
 * registers it and shows the window when the setting is on.
 */
public final class FlowWindowReceiver extends BroadcastReceiver {
	private FlowIcon icon;

	public static void register(Context context) {
		Context app = context.getApplicationContext();
		FlowWindowReceiver receiver = new FlowWindowReceiver();
		IntentFilter filter = new IntentFilter("com.lenovo.safecenter.FLOW_VISIBILITY");
		filter.addAction("com.lenovo.safecenter.FLOW_FIX");
		// Registering on the application context keeps the receiver alive past any activity, and
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Nothing guards against a
		// second call, which would add a second receiver with its own window.
		app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		if (NetStatusPrefs.getNetStatus(app)) {
			receiver.show(app);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A fix broadcast that arrives before any window exists is ignored; a window created later
		// takes its fix state from the preferences in show.
		if ("com.lenovo.safecenter.FLOW_FIX".equals(intent.getAction())) {
			if (icon != null) {
				icon.updateLayout(intent.getBooleanExtra("com.lenovo.safecenter.FLOW_FIX.FIX", false), icon);
			}
		} else if (intent.getIntExtra("com.lenovo.safecenter.FLOW_VISIBILITY.VISIBILITY", View.GONE) == View.VISIBLE) {
			// A missing visibility extra defaults to GONE, so such a broadcast hides the window.
			show(context.getApplicationContext());
		} else if (icon != null) {
			icon.hide();
			icon = null;
		}
	}

	private void show(Context context) {
		if (icon == null) {
			icon = new FlowIcon(context);
			icon.show();
			// A new window starts fixed or movable according to the stored preference.
			icon.updateLayout(NetStatusPrefs.getNetImmoveStatus(context), icon);
		}
	}
}
