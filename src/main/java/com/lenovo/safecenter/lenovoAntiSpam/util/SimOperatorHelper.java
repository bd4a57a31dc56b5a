/*
 * Maps the SIM operator code from TelephonyManager to a small integer category by exact string
 * matches.
 */
package com.lenovo.safecenter.lenovoAntiSpam.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class SimOperatorHelper {
	// -1: no operator, 1: China Mobile, 2: China Unicom, 3: China Telecom, 0: other
	public static int getOperatorType(Context context) {
		int type = -1;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null or blank operator string yields -1. Trimming first means " 46001 " still matches
		// and gives 2.
		String simOperator = telephonyManager.getSimOperator();
		if (simOperator != null) {
			simOperator = simOperator.trim();
			if (simOperator.length() > 0) {
				if (simOperator.equals("46001")) {
					type = 2;
				} else if (simOperator.equals("46000")
						|| simOperator.equals("46002")
						|| simOperator.equals("46007")) {
					type = 1;
				} else if (simOperator.equals("46003")) {
					type = 3;
				} else {
					type = 0;
				}
			}
		} else {
			type = -1;
		}
		return type;
	}
}
