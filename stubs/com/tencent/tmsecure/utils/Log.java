/*
 * Stand-in for the vendor security SDK's log helper (the SDK can't be had here): writes to the
 * platform log.
 */
package com.tencent.tmsecure.utils;

public final class Log {
	private Log() {
	}

	public static void i(String tag, String message) {
		android.util.Log.i(tag, message);
	}
}
