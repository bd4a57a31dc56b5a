/*
 * Decides whether this app's own network use should be blocked, and lets the user unblock it.
 * shouldDisableNet first requires the APK path to lie under system/app. It then reads a system
 * setting and a system property, the property through the SystemProperties getter found by
 * reflection. enableSelfNetControl writes that setting as 1, which makes later shouldDisableNet
 * calls return false, and then notifies ActivityTracker. The reflected methods are looked up once
 * in the static block and shared by all calls.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SelfNetController {
	
	private static SelfNetController mInstance;
	private static Method sGetMethod;
	private static Method sSetMethod;
	static {
		// Keeps the two-argument public get and the last public set found by name; both stay null if the class is missing.
		try {
			Class<?> sClass = Class.forName("android.os.SystemProperties");
			Method[] sMethods = sClass.getMethods();
			for (Method method : sMethods) {
				String methodName = method.getName();
				if (methodName.equals("get") && method.getParameterTypes().length == 2) {
					sGetMethod = method;
				} else if (methodName.equals("set")) {
					sSetMethod = method;
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	private SelfNetController() {
	}
	/**
	 * Creates the instance lazily on first call, but every other public method is static and needs
	 * no instance.
	 */
	public static SelfNetController getInstance() {
		if (mInstance == null) {
			mInstance = new SelfNetController();
		}
		return mInstance;
	}
	/**
	 * Returns true only for an app under system/app whose userEnableZenderenUseNet setting is 0 (the
	 * default when unset) and whose persist.backgrounddata.enable property is anything but "true".
	 * An unset property reads as "true", so it yields false.
	 */
	public static boolean shouldDisableNet(Context context) {
		int disableNet = 0;
		if(!isSystemApp(context)){
			Log.d("EnableSelfNetControl", "disableNet=false");
			return false;
		}
		// A missing setting reads as 0, the case where the user has not enabled network use.
		int userEnableZenderenUseNet = Settings.System.getInt(context.getContentResolver(), "userEnableZenderenUseNet", 0);
		if (userEnableZenderenUseNet == 0) {
			Log.d("EnableSelfNetControl", "userEnableZenderenUseNet=false");
			disableNet = 0;
		} else {
			Log.d("EnableSelfNetControl", "userEnableZenderenUseNet=true");
			disableNet = 1;
		}
		if (disableNet == 0) {
			//检查backgroundData
			String backgroundDataEnable = getSystemProperty("persist.backgrounddata.enable", "true");
			Log.d("EnableSelfNetControl", "persist.backgrounddata.enable=true");
			// Trace: an unset property yields "true", so disableNet becomes 1 and the method
			// returns false. A value of "false" or "" leaves disableNet at 0, and the method
			// returns true.
			if (!TextUtils.isEmpty(backgroundDataEnable) && backgroundDataEnable.equals("true")) {
				Log.d("EnableSelfNetControl", "persist.backgrounddata.enable=true");
				disableNet = 1;
			} else {
				Log.d("EnableSelfNetControl", "persist.backgrounddata.enable=false");
				disableNet = 0;
			}
			if (disableNet == 0) {
				Log.d("EnableSelfNetControl", "disableNet=true");
				return true;
			} else {
				Log.d("EnableSelfNetControl", "disableNet=false");
				return false;
			}
		} else {
			Log.d("EnableSelfNetControl", "disableNet=false");
			return false;
		}
	}
	public static void enableSelfNetControl(Context context) {
		// Setting the value to 1 sends the next shouldDisableNet call down its false branch.
		Settings.System.putInt(context.getContentResolver(), "userEnableZenderenUseNet", 1);
		ActivityTracker.notifyNetEnabled(context);
	}
	private static boolean isSystemApp(Context context){
		boolean isAPKForBU = false;
		ApplicationInfo pi;
		PackageManager pm = context.getPackageManager();
		try {
			pi = pm.getApplicationInfo(context.getPackageName(), 0);
			String apkPath = pi.publicSourceDir;
			Log.d("EnableSelfNetControl", "apkPath=" + apkPath);
			// A publicSourceDir such as /system/app/X.apk matches, while a path under /data/app
			// does not. A NameNotFoundException also falls through to false.
			if (apkPath.contains("system/app")) {
				Log.d("EnableSelfNetControl", "isAPKForBU = true");
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d("EnableSelfNetControl","isAPKForBU = false");
		return isAPKForBU;
	}
	private static String getSystemProperty(String key, String defaultValue) {
		String propValue = defaultValue;
		try {
			// Calls the static two-argument get with a null receiver. If invoke throws one of the
			// exceptions caught here, the caller's default is returned.
			propValue = (String) sGetMethod.invoke(null, key, defaultValue);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return propValue;
	}
}
