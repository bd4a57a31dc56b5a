/*
 * Sends a text to one number from the first ready SIM, splitting long content into parts with
 * divideMessage.
 */
package com.lenovo.safecenter.sim;

import android.content.Context;
import android.provider.MultiSIMUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * send a sms contain content to phonenumber
 * 
 */
public final class SmsSender {
	private Context context;
	private SmsManager smsManager;
	private AntiThiefSimCardUtil simUtil;
	private boolean multiSim = false;

	public SmsSender(Context context) {
		this.context = context;
		this.smsManager = SmsManager.getDefault();
		simUtil = new AntiThiefSimCardUtil(this.context);
		// Multi-SIM is decided once here, while getSimStates checks again on every send.
		multiSim = simUtil.isMultiSim();
	}

	public final boolean sendSms(String phoneNumber, String content) {
		boolean sucess = false;
		
		ArrayList<String> divideMessages = smsManager.divideMessage(content);
		int[] ret = simUtil.getSimStates();
		if (multiSim) {
			boolean isSimNumbr1 = ret[0] == TelephonyManager.SIM_STATE_READY;
			boolean isSimNumbr2 = ret[1] == TelephonyManager.SIM_STATE_READY;
			// Slot 0 wins when both slots are ready; slot 1 is used only when slot 0 is not.
			if (isSimNumbr1) {
				MultiSIMUtils.getDefault(context)
						.sendMultipartTextMessage(phoneNumber, null, divideMessages, null,
								null, 0);
				sucess = true;
			} else if (isSimNumbr2) {
				MultiSIMUtils.getDefault(context)
						.sendMultipartTextMessage(phoneNumber, null, divideMessages, null,
								null, 1);
				sucess = true;
			}
		} else {
			boolean isSimNumbr = ret[0] == TelephonyManager.SIM_STATE_READY;
			if (isSimNumbr) {
				smsManager.sendMultipartTextMessage(phoneNumber, null, divideMessages, null,
						null);
				sucess = true;
			}
		}
		// True means a send call was made on a ready SIM. No sent or delivery intents are passed,
		// so delivery is not reported.
		return sucess;
	}

}
