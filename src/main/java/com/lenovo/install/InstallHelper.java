/*
 * Parses an APK file into a package and reads its label and icon. Both methods point the
 * application's source paths at the APK file, so resources are loaded from that file. appStates is
 * a static map shared across the install screens: package name to permission type to AppItem.
 */
package com.lenovo.install;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.lenovo.safecenter.util.AppItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * What the install review knows of an APK: its parsed package, label and icon, and the decisions
 * taken for each package under review (package name to permission type to item), kept until the
 * package is added.
 */
public final class InstallHelper {
	public static final Map<String, Map<String, AppItem>> appStates = new HashMap<String, Map<String, AppItem>>();

	private InstallHelper() {
	}

	/** The package in the APK file the uri names, or null when it can't be parsed. */
	public static PackageParser.Package parsePackage(Uri uri) {
		try {
			PackageParser.Package pkg = new PackageParser().parsePackage(new File(uri.getPath()), 0);
			// Pointing the source paths at the file lets a later label or icon load read this
			// APK's resources.
			pkg.applicationInfo.sourceDir = uri.getPath();
			pkg.applicationInfo.publicSourceDir = uri.getPath();
			return pkg;
		} catch (Exception e) {
			// Every failure ends here, including a null package, which throws on
			// pkg.applicationInfo. Callers therefore get either a package with its paths set or
			// null.
			Log.w("InstallHelper", "can't parse " + uri + ": " + e);
			return null;
		}
	}

	/** The label and icon of the APK's application, read from the APK; the package name when it has no label. */
	public static LabelAndIcon getLabelAndIcon(Activity activity, ApplicationInfo appInfo, Uri uri) {
		PackageManager pm = activity.getPackageManager();
		// The paths are set again here, so this also works for an ApplicationInfo that did not
		// come from parsePackage.
		appInfo.sourceDir = uri.getPath();
		appInfo.publicSourceDir = uri.getPath();
		LabelAndIcon labelAndIcon = new LabelAndIcon();
		labelAndIcon.label = appInfo.loadLabel(pm);
		labelAndIcon.icon = appInfo.loadIcon(pm);
		return labelAndIcon;
	}

	public static final class LabelAndIcon {
		public CharSequence label;
		public Drawable icon;
	}
}
