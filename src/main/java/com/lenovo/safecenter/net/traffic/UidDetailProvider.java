/*
 * Resolves a uid into a display label and icon. Each call starts from the package manager's name
 * for the uid and the default activity icon. The removed-apps, tethering and system uids get fixed
 * resource labels; any other uid is looked up through its packages. Every call builds a new
 * AppDetail and stores it in details under the uid, and the method is synchronized so callers take
 * turns.
 */
package com.lenovo.safecenter.net.traffic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;
import com.lenovo.safecenter.R;


public final class UidDetailProvider {
	private final Context context;
	private final SparseArray<AppDetail> details;

	public UidDetailProvider(Context context) {
		// The application context is kept, so the provider does not hold on to an activity.
		this.context = context.getApplicationContext();
		details = new SparseArray<AppDetail>();
	}

	public final synchronized AppDetail getUidDetail(int uid) {
		Resources res = context.getResources();
		PackageManager pm = context.getPackageManager();
		AppDetail appDetail = new AppDetail();
		appDetail.label = pm.getNameForUid(uid);
		appDetail.icon = pm.getDefaultActivityIcon();

		switch (uid) {
		// uid of removed apps
		case -4: {
			appDetail.label = res
					.getString(R.string.data_usage_uninstalled_apps);
			appDetail.icon = pm.getDefaultActivityIcon();
			details.put(uid, appDetail);
			break;
		}
		// uid of tethering traffic
		case -5: {
			int id = 0;
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The label depends only on which tether regex lists are non-empty. Wifi together with
			// usb or bluetooth gives the all-names string, and wifi alone the wifi string. Usb
			// with bluetooth gives the bt-usb string, usb alone the usb string, and bluetooth
			// alone or none the generic one. For example, only usb patterns present selects
			// network_tether_share_usb_names.
			String[] usb = cm.getTetherableUsbRegexs();
			String[] wifi = cm.getTetherableWifiRegexs();
			String[] bluetooth = cm.getTetherableBluetoothRegexs();
			boolean usbTethered = usb.length != 0;
			boolean wifiTethered = wifi.length != 0;
			boolean bluetoothTethered = bluetooth.length != 0;

			if (wifiTethered && usbTethered && bluetoothTethered) {
				id = R.string.network_tether_share_all_names;
			} else if (wifiTethered && usbTethered) {
				id = R.string.network_tether_share_all_names;
			} else if (wifiTethered && bluetoothTethered) {
				id = R.string.network_tether_share_all_names;
			} else if (wifiTethered) {
				id = R.string.network_tether_share_wifi_names;
			} else if (usbTethered && bluetoothTethered) {
				id = R.string.network_tether_share_bt_usb_names;
			} else if (usbTethered) {
				id = R.string.network_tether_share_usb_names;
			} else{
				id = R.string.network_tether_share_names;
			}
			
			appDetail.label = res.getString(id);
			appDetail.icon = pm.getDefaultActivityIcon();
			details.put(uid, appDetail);
			break;
		}

		case Process.SYSTEM_UID: {
			appDetail.label = res
					.getString(R.string.android_os);
			appDetail.icon = pm.getDefaultActivityIcon();
			details.put(uid, appDetail);

			break;
		}
		default: {
			// A uid with no packages keeps the package manager's name; a single package supplies
			// its own label and icon, and a missing package leaves the defaults.
			String[] packageNames = pm.getPackagesForUid(uid);
			int packageCount = packageNames != null ? packageNames.length : 0;
			if (packageCount == 1) {
				try {
					ApplicationInfo info = pm.getApplicationInfo(
							packageNames[0], 0);
					appDetail.label = info.loadLabel(pm).toString();
					appDetail.icon = info.loadIcon(pm);
				} catch (PackageManager.NameNotFoundException e) {
				}
			} else if (packageCount > 1) {
				try {
					// For a shared uid, each package's label goes into labels. Any package that
					// declares a shared user label sets label and icon, and the last such package
					// wins. A NameNotFoundException ends the loop, leaving the remaining entries
					// null.
					appDetail.labels = new CharSequence[packageCount];
					for (int i = 0; i < packageCount; i++) {
						String packageName = packageNames[i];
						PackageInfo packageInfo = pm.getPackageInfo(
								packageName, 0);
						ApplicationInfo info = pm.getApplicationInfo(
								packageName, 0);

						appDetail.labels[i] = info.loadLabel(pm).toString();
						if (packageInfo.sharedUserLabel != 0) {
							appDetail.label = pm.getText(packageName,
									packageInfo.sharedUserLabel,
									packageInfo.applicationInfo).toString();
							appDetail.icon = info.loadIcon(pm);
						}

					}
				} catch (PackageManager.NameNotFoundException e) {
				}

			}

			// Applies only to this branch: a null or empty name becomes the number itself, e.g.
			// uid 10123 is labelled "10123".
			if (TextUtils.isEmpty(appDetail.label)) {
				appDetail.label = Integer.toString(uid);
			}

			details.put(uid, appDetail);
			break;
		}
		}
		return appDetail;
	}

}
