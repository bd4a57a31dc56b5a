package android.telephony;

import android.content.Context;

/**
 * Stand-in for the vendor (Qualcomm MSim) dual-SIM framework class android.telephony.MSimTelephonyManager
 * (not in the Android SDK). It answers per SIM slot through the platform's TelephonyManager and
 * SubscriptionManager.
 */
public final class MSimTelephonyManager {
	private final Context context;

	private MSimTelephonyManager(Context context) {
		this.context = context;
	}

	public static MSimTelephonyManager from(Context context) {
		return new MSimTelephonyManager(context);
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
