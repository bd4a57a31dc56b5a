/*
 * Static helpers that ask the PackageManager about one package: whether it is installed, its
 * version code, the hex MD5 of its first signing certificate, whether a list holds it, and whether
 * it has been granted fine location. Each call stands alone, and no state is kept between calls.
 */
package com.lenovo.safecenter.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Questions about installed packages: installed or not, version, signing certificate digest, and
 * whether a package is in a list.
 */
public final class AppInstallChecker {
	private AppInstallChecker() {
	}

	public static boolean isInstalled(Context context, String packageName) {
		// Any version code of 0 or more counts as installed; only the -1 fallback of
		// getVersionCode means not installed.
		return getVersionCode(context, packageName) >= 0;
	}

	/** The installed version code, or -1 when the package is not installed. */
	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static boolean isInList(List<String> packages, String packageName) {
		// A null list counts as not holding the package, instead of throwing.
		return packages != null && packages.contains(packageName);
	}

	/** Hex MD5 of the package's first signing certificate, or "" when it has none. */
	public static String computeMd5(Context context, String packageName) throws PackageManager.NameNotFoundException {
		PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		Signature[] signatures = info.signatures;
		// An unsigned package, or one whose signatures array is empty, gives the empty string
		// instead of an exception.
		if (signatures == null || signatures.length == 0)
			return "";
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a digest that Java platforms are required to provide, so its absence is
			// treated as a programming error and not as a checked failure.
			throw new IllegalStateException(e);
		}
	}

	/** Whether the package holds the fine location permission. */
	public static boolean check(PackageManager pm, String packageName) {
		return pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName) == PackageManager.PERMISSION_GRANTED;
	}
}
