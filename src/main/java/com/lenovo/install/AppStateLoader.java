/*
 * Builds a label-to-item map for the package and stores it in InstallHelper.appStates. A loadState
 * of 1 drops to 0 when any item has a positive size, and the final loadState is copied into every
 * item's installTime.
 */
package com.lenovo.install;

import java.util.HashMap;
import java.util.Map;

import com.lenovo.safecenter.util.AppItem;

final class AppStateLoader extends Thread {
	AppStateLoader(InstallActivity install) {
		outer = install;
	}

	@Override
	public final void run() {
		if (outer.loadState == 1) {
			for (AppItem as : outer.appItems)
				if (as.size > 0) {
					outer.loadState = 0;
					break;
				}
		}
		Map<String, AppItem> map = new HashMap<String, AppItem>();
		for (AppItem as : outer.appItems) {
			as.installTime = outer.loadState;
			// If two items share a label, the later one replaces the earlier one in the map.
			map.put(as.label, as);
		}
		InstallHelper.appStates.put(outer.packageName, map);
	}

	final InstallActivity outer;
}
