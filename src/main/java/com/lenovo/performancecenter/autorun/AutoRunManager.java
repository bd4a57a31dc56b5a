/*
 * Lists the apps whose broadcast receivers answer boot-completed, connectivity-change or
 * user-present broadcasts, one AutoRunApp per package with one component per receiver. Each
 * receiver's enabled flag combines the application's enabled state with the component's enabled
 * setting. Every call returns a new list in the map's iteration order; componentOrder ranks apps
 * with an enabled component ahead of the rest.
 */
package com.lenovo.performancecenter.autorun;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class AutoRunManager {
	
	private Context context;

	public AutoRunManager(Context context) {
		
		this.context = context;
	}
	
	public final List<AutoRunApp> getBootCompletedApps() {
		
		return queryReceiverApps(new Intent(Intent.ACTION_BOOT_COMPLETED));
	}
	
	public final List<AutoRunApp> getConnectivityChangeApps() {
		
		return queryReceiverApps(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	public final List<AutoRunApp> getUserPresentApps() {
		return queryReceiverApps(new Intent(Intent.ACTION_USER_PRESENT));
	}
	
	/**
	 * Each call builds a fresh map and list, so results from different calls share no AutoRunApp
	 * objects.
	 */
	private List<AutoRunApp> queryReceiverApps(Intent intent) {

		// use map to merge the same packageName
		HashMap<String, AutoRunApp> autoRunMap = new HashMap<String, AutoRunApp>();
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(
				intent, 600);

		for (ResolveInfo resolveInfo : receivers) {

			ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
			boolean include = false;
			boolean packageEnable = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
			// packageEnable is true for non-system apps; a system app is kept only when it is one
			// of the two packages named here.
			if (!packageEnable) {
				if (!("com.lenovo.leos.cloud.sync"
						.equals(applicationInfo.packageName))
						&& !("com.lenovo.leos.appstore"
								.equals(applicationInfo.packageName)))
					include = false;
				else
					include = true;
			} else {
				// user apps are listed except this app and its companion packages
				include = !this.context.getPackageName().equals(
						applicationInfo.packageName)
						&& !("com.lenovo.safebox"
								.equals(applicationInfo.packageName))
						&& !("com.lenovo.safecenter.plugin"
								.equals(applicationInfo.packageName))
						&& !("com.lenovo.kidmode"
								.equals(applicationInfo.packageName))
						&& !("com.lenovo.safecenterwidget"
								.equals(applicationInfo.packageName));
			}
			if (include) {

				// record the component together with its current enabled state
				ComponentName componentName = new ComponentName(
						applicationInfo.packageName,
						resolveInfo.activityInfo.name);
				int componentState = packageManager
						.getComponentEnabledSetting(componentName);

				// A package with several matching receivers arrives here once per receiver: the
				// first creates its AutoRunApp and later ones add components to it, so two boot
				// receivers in one package give one entry with two components.
				AutoRunApp autoRunItem = (AutoRunApp) autoRunMap
						.get(applicationInfo.packageName);
				if (autoRunItem == null) {
					autoRunItem = new AutoRunApp(applicationInfo.packageName);
					autoRunMap.put(applicationInfo.packageName, autoRunItem);
				}
				// A disabled application marks every component disabled whatever its own setting;
				// otherwise DEFAULT or ENABLED count as enabled and any disabled state counts as
				// disabled.
				if (applicationInfo.enabled) {
					boolean a = (componentState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
							|| (componentState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
					autoRunItem.addComponent(intent.getAction(),
							componentName, a);
				} else {
					autoRunItem.addComponent(intent.getAction(),
							componentName, false);
				}
			}

		}// end for

		// The values are copied into a new list before the map is cleared, so the returned list
		// keeps its entries; trimToSize drops spare capacity.
		ArrayList<AutoRunApp> allApps = new ArrayList<AutoRunApp>(
				autoRunMap.values());
		autoRunMap.clear();

		allApps.trimToSize();
		return allApps;
	}

	/** Orders apps with enabled components first. */
	private static final Comparator<AutoRunApp> componentOrder = new Comparator<AutoRunApp>() {
		// Returns -1 when only o1 has an enabled component, 1 when only o2 does, and 0 when both
		// or neither do, so ties within each group compare as equal.
		public final int compare(AutoRunApp o1,
				AutoRunApp o2) {
			int i = 0;
			boolean componentEnable1 = o1.isEnabled();
			boolean componentEnable2 = o2.isEnabled();
			if (componentEnable1 && componentEnable2) {
				i = 0;
			} else if (componentEnable1) {
				i = -1;
			} else if (componentEnable2) {
				i = 1;
			}
			return i;
		}
	};
}
