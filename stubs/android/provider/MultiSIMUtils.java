package android.provider;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * Stand-in for the vendor dual-SIM framework class android.provider.MultiSIMUtils (not in the
 * Android SDK). It answers per SIM slot through the platform's TelephonyManager,
 * SubscriptionManager and SmsManager.
 */
public final class MultiSIMUtils {
	private final Context context;

	private MultiSIMUtils(Context context) {
		this.context = context;
	}

	public static MultiSIMUtils getDefault(Context context) {
		return new MultiSIMUtils(context);
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public int getPhoneCount() {
		return telephony().getActiveModemCount();
	}

	public int getSimState(int slot) {
		return telephony().getSimState(slot);
	}

	private int subscriptionId(int slot) {
		SubscriptionManager sm = (SubscriptionManager) context
				.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
		SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(slot);
		return info == null ? SubscriptionManager.INVALID_SUBSCRIPTION_ID : info.getSubscriptionId();
	}

	/** The IMSI of the SIM in the slot, or null when the slot is empty. */
	public String getSubscriberId(int slot) {
		int id = subscriptionId(slot);
		if (id == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
			return slot == 0 ? telephony().getSubscriberId() : null;
		}
		return telephony().createForSubscriptionId(id).getSubscriberId();
	}

	public void sendMultipartTextMessage(String destination, String serviceCenter,
			ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents, int slot) {
		int id = subscriptionId(slot);
		SmsManager sms = id == SubscriptionManager.INVALID_SUBSCRIPTION_ID
				? SmsManager.getDefault() : SmsManager.getSmsManagerForSubscriptionId(id);
		sms.sendMultipartTextMessage(destination, serviceCenter, parts, sentIntents, deliveryIntents);
	}

	public void sendTextMessage(String destination, String serviceCenter, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent, int slot) {
		int id = subscriptionId(slot);
		SmsManager sms = id == SubscriptionManager.INVALID_SUBSCRIPTION_ID
				? SmsManager.getDefault() : SmsManager.getSmsManagerForSubscriptionId(id);
		sms.sendTextMessage(destination, serviceCenter, text, sentIntent, deliveryIntent);
	}
}
