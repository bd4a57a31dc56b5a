/*
 * Sends an SMS split into parts, either through the default SmsManager or through a chosen SIM
 * slot, and attaches the same sent broadcast to every part. showSentToast is a static flag that is
 * set before each send; each send overwrites it, so the most recent send decides.
 */
package com.lenovo.safecenter.platform;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.MultiSIMUtils;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Sends an SMS with a "SENT_SMS_ACTION" result broadcast, which the SmsBroadcast receivers count
 * and, while showSentToast is set, confirm with a toast.
 */
public final class PlatformConfig {
	public static boolean showSentToast;

	private static ArrayList<PendingIntent> sentIntents(Context context, int parts) {
		// One PendingIntent serves every part, so a message of n parts can fire the sent broadcast
		// up to n times. setPackage delivers the broadcast only inside this app.
		PendingIntent sent = PendingIntent.getBroadcast(context, 0,
				new Intent("SENT_SMS_ACTION").setPackage(context.getPackageName()),
				PendingIntent.FLAG_IMMUTABLE);
		ArrayList<PendingIntent> list = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts; i++) {
			list.add(sent);
		}
		return list;
	}

	/** Sends through the SIM in the slot (0 or 1) of a dual-SIM phone. */
	public static void sendSms(Context context, String number, String text, int slot) {
		// The slot variant always turns the confirmation toast on.
		showSentToast = true;
		ArrayList<String> parts = SmsManager.getDefault().divideMessage(text);
		MultiSIMUtils.getDefault(context).sendMultipartTextMessage(number, null, parts,
				sentIntents(context, parts.size()), null, slot);
	}

	/** Sends through the default SIM; showToast says whether success is confirmed by a toast. */
	public static void sendSms(Context context, String number, String text, boolean showToast) {
		showSentToast = showToast;
		SmsManager sms = SmsManager.getDefault();
		ArrayList<String> parts = sms.divideMessage(text);
		sms.sendMultipartTextMessage(number, null, parts, sentIntents(context, parts.size()), null);
	}
}
