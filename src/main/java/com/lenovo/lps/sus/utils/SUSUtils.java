/*
 * Holds the SDK's process-wide static settings, written by setDownloadPath and
 * setUserSettingsEnableFlag and read by the download and prompt code. It also has stateless
 * helpers: the server lookup from manifest meta-data, the version query URL, parsing of the
 * server's answer, resource lookup by name and size text. Until setDownloadPath runs, the storage
 * path is null, the size limit is unbounded and no free space is reserved.
 */
package com.lenovo.lps.sus.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;

/**
 * The update SDK's settings (download folder and its limits, the user-settings switch of the
 * prompt), the update server's address, its version answer and resources looked up by name.
 */
public final class SUSUtils {
	/** Manifest meta-data naming the update server (scheme, host and port). */
	public static final String SERVER_META_DATA = "lenovo:updateServer";
	private static final String DEFAULT_SERVER = "http://update.example";

	private static String storagePath;
	/**
	 * Long.MAX_VALUE means no size limit until setDownloadPath sets one.
	 */
	private static long maxPackageSize = Long.MAX_VALUE;
	/**
	 * Bytes that must stay free beyond the package itself; 0 until set.
	 */
	private static long minFreeSpace;
	private static boolean createStorage;
	private static boolean userSettingsEnabled;
	private static boolean promptDialogShowing;

	private SUSUtils() {
	}

	/**
	 * Sets all four download settings together. A null path makes later downloads report a missing
	 * folder.
	 */
	public static void setDownloadPath(String path, long maxSize, long minFree, boolean create) {
		storagePath = path;
		maxPackageSize = maxSize;
		minFreeSpace = minFree;
		createStorage = create;
	}

	/** The folder downloads go to, null while none is set. */
	public static String getStoragePath() {
		return storagePath;
	}

	public static long getMaxPackageSize() {
		return maxPackageSize;
	}

	public static long getMinFreeSpace() {
		return minFreeSpace;
	}

	public static boolean isCreateStorage() {
		return createStorage;
	}

	public static void setUserSettingsEnableFlag(boolean enabled) {
		userSettingsEnabled = enabled;
	}

	/** Whether the update prompt offers the "never prompt" setting. */
	public static boolean getUserSettingsEnableFlag() {
		return userSettingsEnabled;
	}

	public static void setPromptDialogShowing(boolean showing) {
		promptDialogShowing = showing;
	}

	/** The update server: the application's meta-data {@link #SERVER_META_DATA}, else the default. */
	public static String getUpdateServer(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Meta-data without this string key also falls back to the default server.
			if (info.metaData != null && info.metaData.getString(SERVER_META_DATA) != null) {
				return info.metaData.getString(SERVER_META_DATA);
			}
		} catch (PackageManager.NameNotFoundException e) {
			SUSLogger.Log_E("SUS", "no package info: " + e);
		}
		return DEFAULT_SERVER;
	}

	/** The version query of this app: its package, version code and name. */
	public static String getQueryUrl(Context context) {
		PackageInfo info = getPackageInfo(context);
		// For package a.b with version code 12 and name 1.2 this gives the server followed by
		// /sus/query?pkg=a.b&vcode=12&vname=1.2. Without package info the code is 0 and the name
		// is empty.
		return getUpdateServer(context) + "/sus/query?pkg=" + Uri.encode(context.getPackageName())
				+ "&vcode=" + (info == null ? 0 : info.versionCode)
				+ "&vname=" + Uri.encode(info == null ? "" : info.versionName);
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 fetch only the basic fields, including versionCode and versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Reads the server's version answer: a first line "SUS-" and the state (UPDATE, LATEST,
	 * NOTFOUND), kept under "State", then "key=value" lines (VerCode, VerName, DownloadURL,
	 * FileName, Size, Description, ChannelKey, PackageId). Null for anything else.
	 */
	public static Properties parseAnswer(String answer) {
		if (answer == null || !answer.startsWith("SUS-")) {
			return null;
		}
		Properties properties = new Properties();
		try {
			// Skips the state line. With no newline, indexOf gives -1, so +1 loads the whole text,
			// state line included.
			properties.load(new StringReader(answer.substring(answer.indexOf('\n') + 1)));
		} catch (IOException e) {
			return null;
		}
		int end = answer.indexOf('\n');
		// "SUS-UPDATE\r\nVerCode=12" gives State UPDATE, since trim drops the carriage return, and
		// VerCode 12. "SUS-LATEST" alone gives State LATEST.
		properties.setProperty("State", answer.substring(4, end < 0 ? answer.length() : end).trim());
		return properties;
	}

	public static int getResID(Context context, String type, String name) {
		// 0 when the app's package has no resource of that type and name.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The view id of that name in the given package. */
	public static int getResourceId(Context context, String packageName, String name) {
		return context.getResources().getIdentifier(name, "id", packageName);
	}

	public static String getStringByID(Context context, String name) {
		int id = getResID(context, "string", name);
		// Falls back to the name itself when no string resource has that name.
		return id == 0 ? name : context.getString(id);
	}

	/** A size for the user: bytes, KB or MB. */
	public static String getFileSizeDescribe(Long size) {
		long bytes = size == null ? 0 : size.longValue();
		// Under 1024 the size stays in bytes: 1023 gives "1023 B", 1536 gives "1.5 KB", 3145728
		// gives "3.0 MB" and null gives "0 B". Locale.US keeps the decimal point a dot.
		if (bytes < 1024) {
			return bytes + " B";
		} else if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
		}
		return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
	}
}
