/*
 * Decides whether an installed app can live on external storage and whether it already does, from
 * the app's flags and declared install location plus a device-wide install location read from the
 * package manager service. Call updateInstallLocation before canBeOnSdCard, since the device-wide
 * value starts at 0 and is only read there.
 */
package zenderen.modulelibs.appmgr.info;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public final class CanBeOnSdCardChecker {

	final IPackageManager packageManager;
	/**
	 * Device-wide default install location; stays 0 until updateInstallLocation succeeds, and
	 * keeps its previous value when the remote call throws.
	 */
	int installLocation;

	public CanBeOnSdCardChecker() {
		this.packageManager = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
	}

	public final void updateInstallLocation() {
		try {
			installLocation = packageManager.getInstallLocation();
		} catch (RemoteException e) {
			Log.e("CanBeOnSdCardChecker", "Is Package Manager running?");
		}
	}

	/**
	 * Returns -1 when the app is not movable, 1 when movable and already on external storage, 0
	 * when movable but still internal; e.g. an app with FLAG_EXTERNAL_STORAGE set gives 1 with no
	 * further checks.
	 */
	public final int canBeOnSdCard(ApplicationInfo appInfo) {
		int result = -1;
		boolean onSdCard = false;
		if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
			onSdCard = true;
		} else {
			// Forward-locked apps (public resources kept apart from the private APK) and system apps
			// are never treated as movable.
			if ((appInfo.publicSourceDir != null && !appInfo.publicSourceDir.equals(appInfo.sourceDir))
					|| (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))) {

			} else {
				int versionCode = appInfo.installLocation;
				if ((versionCode == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)
						|| versionCode == PackageInfo.INSTALL_LOCATION_AUTO) {
					onSdCard = true;
				} else if ((versionCode == -1)
						&& (installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL)) {
					onSdCard = true;
				}
			}
		}
		if (onSdCard == true) {
			// 可以安装在SD卡上
			// 判断是否已经安装在SD卡上（对于所有的应用都有对应的地址属性 判断其属性）
			if ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				// 已安装在SD卡上
				result = 1;
			} else {
				result = 0;
			}
		}
		return result;
	}

}
