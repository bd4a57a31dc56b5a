/*
 * Stand-in for the vendor security SDK's platform helper (the SDK can't be had here): the API level
 * the app runs on.
 */
package com.tencent.tmsecure.utils;

import android.os.Build;

public final class SDKUtil {
	private SDKUtil() {
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
}
