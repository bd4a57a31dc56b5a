package com.mediatek.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Stand-in for MediaTek's dual-SIM framework class com.mediatek.telephony.TelephonyManagerEx (not in
 * the Android SDK). It answers per SIM slot through the platform's TelephonyManager and
 * SubscriptionManager of the running application.
 */
public final class TelephonyManagerEx {
	private final Context context;

	private TelephonyManagerEx(Context context) {
		this.context = context;
	}

	public static TelephonyManagerEx getDefault() {
		return new TelephonyManagerEx(ActivityThread.currentApplication());
	}

	/** The IMSI of the SIM in the slot, or null when the slot is empty. */
	public String getSubscriberId(int slot) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		SubscriptionManager sm = (SubscriptionManager) context
				.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
		if (info == null) {
			return slot == 0 ? tm.getSubscriberId() : null;
		}
		return tm.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
	}
}
