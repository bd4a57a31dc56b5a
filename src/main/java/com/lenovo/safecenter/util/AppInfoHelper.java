package com.lenovo.safecenter.util;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Package lists for the permission screens and the copy of the system hook library. The callers
 * pass no Context, so the running application is used.
 */
public final class AppInfoHelper {
	static final String HOOK_LIBRARY = "libsystemhook-22.so";

	private AppInfoHelper() {
	}

	public static PackageManager getPackageManager() {
		return ActivityThread.currentApplication().getPackageManager();
	}

	/** Installed system apps: their location use is not listed. */
	public static List<String> getWhiteList() {
		List<String> list = new ArrayList<String>();
		for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				list.add(info.packageName);
			}
		}
		return list;
	}

	/** This app itself, which the permission table leaves out. */
	public static List<String> getIgnoredPackages() {
		List<String> list = new ArrayList<String>();
		list.add(ActivityThread.currentApplication().getPackageName());
		return list;
	}

	public static boolean listContains(List<String> list, String packageName) {
		return list != null && packageName != null && list.contains(packageName);
	}

	/** Copies the hook library from the assets into the app's files folder. */
	public static void copyHookLibrary(Context context) {
		try {
			InputStream in = context.getAssets().open(HOOK_LIBRARY);
			OutputStream out = new FileOutputStream(new File(context.getFilesDir(), HOOK_LIBRARY));
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			Log.w("AppInfoHelper", "copy " + HOOK_LIBRARY + " failed: " + e);
		}
	}
}
