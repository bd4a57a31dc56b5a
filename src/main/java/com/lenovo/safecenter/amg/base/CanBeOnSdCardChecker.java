package com.lenovo.safecenter.amg.base;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * Classifies whether an app is on, or could move to, external storage. It also uses the
 * device-wide install location preference.
 */
public final class CanBeOnSdCardChecker {
	final IPackageManager packageManager = IPackageManager.Stub
			.asInterface(ServiceManager.getService("package"));
	int installLocation;

	/**
	 * Call this before canBeOnSdCard. On RemoteException, installLocation keeps its previous
	 * value, initially 0, which never equals PREFER_EXTERNAL.
	 */
	public final void loadInstallLocation() {
		try {
			installLocation = packageManager.getInstallLocation();
		} catch (RemoteException e) {
			Log.e("CanBeOnSdCardChecker", "Is Package Manager running?");
		}
	}

	// Returns 1 if the app is on external storage, 0 if it could be moved there, -1 otherwise.
	public final int canBeOnSdCard(ApplicationInfo info) {
		if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
			return 1;
		}

		// Forward-locked apps (public resources kept apart from the private APK) and system apps are
		// never movable, whatever their manifest prefers.
		if ((info.publicSourceDir != null && !info.publicSourceDir.equals(info.sourceDir))
				|| (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			return -1;
		}

		if (info.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL
				|| info.installLocation == PackageInfo.INSTALL_LOCATION_AUTO) {
			return 0;
		} else if (info.installLocation == PackageInfo.INSTALL_LOCATION_UNSPECIFIED
				&& installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) {
			return 0;
		}

		return -1;
	}
}
