/*
 * Phone number checks for the black and white lists. Both methods strip separators first, and
 * matches also drops country and IP-call prefixes through FileSizeUtils.normalizeNumber.
 */
package com.lenovo.safecenter.utils;

import android.telephony.PhoneNumberUtils;

/**
 * Phone number tests of the black and white lists.
 */
public final class NumberMatcher {

	/** Digits (at least three) with an optional leading '+', separators aside. */
	public static boolean isPhoneNumber(String number) {
		if (number == null) {
			return false;
		}
		// Example: "138-0000 0000" gives "13800000000" and passes, while "+12" has only two digits
		// and fails.
		return number.replace("-", "").replace(" ", "").matches("\\+?[0-9]{3,}");
	}

	/** Whether two texts are the same phone number, prefixes and separators aside. */
	public static boolean matches(String number, String other) {
		if (number == null || other == null) {
			return false;
		}
		// "+86 138 0000 0000" and "13800000000" both normalize to "13800000000" before the
		// comparison.
		return PhoneNumberUtils.compare(FileSizeUtils.normalizeNumber(number),
				FileSizeUtils.normalizeNumber(other));
	}
}
