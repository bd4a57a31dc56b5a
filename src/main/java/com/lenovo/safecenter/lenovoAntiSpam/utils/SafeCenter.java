/*
 * Reports local black-list numbers to the cloud one at a time, using the support package's
 * HttpUtils rather than the anti-spam class of the same name.
 */
package com.lenovo.safecenter.lenovoAntiSpam.utils;

import android.content.Context;

import com.lenovo.safecenter.support.HttpUtils;
import com.lenovo.safecenter.utils.NetworkUtils;

/** Shares numbers of the local black list with the cloud. */
public final class SafeCenter {
	private SafeCenter() {
	}

	/**
	 * Reports the comma-separated numbers of the list type (1 calls, 0 SMS) as harassing: 2 when
	 * the server took them all, 1 without a network, 0 when a report failed.
	 */
	public static int upBlackToNet(Context context, String numbers, int type) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return 1;
		}
		// Stops at the first failed report; numbers before it were already reported and are sent
		// again on a retry. Blank pieces, as in "1,,2" or after a trailing comma, are skipped.
		for (String number : numbers.split(",")) {
			if (number.trim().length() > 0
					&& HttpUtils.reportHarssLog(context, number.trim(), type == 1 ? "1" : "0", "") != HttpUtils.REPORT_OK) {
				return 0;
			}
		}
		return 2;
	}
}
