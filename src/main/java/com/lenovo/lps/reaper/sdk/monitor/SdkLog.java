/*
 * Gates Android logging on a process-wide test-mode flag: verbose, info, debug and warn messages
 * are dropped unless setTestMode(true) was called, while logError always writes.
 */
package com.lenovo.lps.reaper.sdk.monitor;

import android.util.Log;

/**
 * 配置是否为测试模式, 在测试模式中会打印详细的日志.
 */
public final class SdkLog {

	public static void setTestMode(boolean testMode) {
		SdkLog.testMode = testMode;
	}
	
	public static boolean isTestMode() {
		return testMode;
	}
	
	private static boolean testMode = false;
	
	public static void logVerbose(String tag, String msg) {
		if (testMode) {
			Log.v(tag, msg);
		}
	}
	
	public static void logInfo(String tag, String msg) {
		if (testMode) {
			Log.i(tag, msg);
		}
	}
	
	public static void logDebug(String tag, String msg) {
		if (testMode) {
			Log.d(tag, msg);
		}
	}
	
	public static void logWarn(String tag, String msg) {
		if (testMode) {
			Log.w(tag, msg);
		}
	}
	
	/**
	 * Outside test mode the error is logged with the throwable's class and message but no stack
	 * trace, so throwable must not be null.
	 */
	public static void logError(String tag, String msg, Throwable throwable) {
		if (testMode) {
			Log.e(tag, msg, throwable);
		} else {
			Log.e(tag, msg + ", " + throwable.getClass() + ", " + throwable.getMessage());
		}
	}
	
}
