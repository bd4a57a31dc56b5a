/*
 * Reuses the parent's run() and cancel() flow for the global USB debugging setting, with status
 * code 9 and its own strings. Only where the setting is read and written changes.
 */
package com.lenovo.safecenter.HealthCheck.item;

import android.content.Context;
import android.provider.Settings;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;

/**
 * USB debugging: while it is on, a connected computer can install and read apps; it costs 5
 * points, and cancel() turns it off and gives them back.
 */
public final class ScanItemForKey9 extends ScanItemForKey8 {

	public ScanItemForKey9(Context context, HealthManager healthManager) {
		super(context, healthManager, 9, R.string.usb_debug_title, R.string.usb_debug_on, R.string.usb_debug_off,
				R.string.usb_debug_action);
	}

	@Override
	boolean isOn() {
		// Global ADB_ENABLED with a default of 0, so a missing value counts as off and only 1
		// counts as on.
		return Settings.Global.getInt(this.context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
	}

	@Override
	void turnOff() {
		Settings.Global.putInt(this.context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
	}
}
