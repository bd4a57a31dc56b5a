/*
 * Reads the calling app's package name, version code, version name and label from the Context and
 * its PackageManager into an AppInfo2.
 */
package com.lenovo.feedback2.agent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class AppInfoCollector {

	private static String logTag = "feedback";
	
	public static AppInfo2 collectAppInfo(Context context) {

		AppInfo2 appInfo = null;
		
		try {

			// The object is created before any lookup, so if a lookup throws, the error is logged
			// and a partly filled AppInfo2 is returned rather than null.
			appInfo = new AppInfo2();
			appInfo.setPackageName(context.getApplicationInfo().packageName);
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			appInfo.setVersionCode(info.versionCode);
			appInfo.setVersionName(info.versionName);
			appInfo.setAppName(info.applicationInfo.loadLabel(manager).toString());

		} catch (Exception e) {

			Log.e(logTag, "ApplicationInfoCollector  collect fail. ", e);
		}

		return appInfo;
	}

}
