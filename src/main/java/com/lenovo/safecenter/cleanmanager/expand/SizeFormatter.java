/*
 * Divides by 1024 until the value is under 1024 or the unit is TB. It then prints one decimal with
 * the US locale, so the decimal mark is always a dot.
 */
package com.lenovo.safecenter.cleanmanager.expand;

import java.util.Locale;

/**
 * A byte count as "number unit", with one decimal above bytes: 1536 gives "1.5 KB". Callers split
 * the two parts at the space.
 */
public final class SizeFormatter {
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static String format(long size) {
		if (size < 1024) {
			return size + " " + UNITS[0];
		}
		double value = size;
		int unit = 0;
		// Example: 5,242,880 divides twice to 5.0 and prints "5.0 MB". Sizes beyond TB stay in TB.
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
	}
}
