package com.lenovo.performance.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The StartupManager class can collecting information for a multi-app item,
 * which is more widely:
 * <p>
 * A certain application may contain multiple components, and declares its
 * interest in some system-wide events like Intent.BOOT_COMPLETED, these will
 * allow the application to be launched or started implicitly, and its
 * convenient to manage them as a whole.
 * </p>
 * 
 */
public final class StartupManager {
	//-------------------------------------------------------------------------
	
	// applications with enabled components first
	private static final Comparator<StartupItem> enabledFirst = new Comparator<StartupItem>() {
		// Puts items with at least one enabled component before the rest. Two items that are both
		// enabled, or both not, compare equal, so the sort leaves their relative order alone.
		public int compare(StartupItem x, StartupItem y) {
			return (x.hasEnabledComponent() && y.hasEnabledComponent()) ? 0
					: (x.hasEnabledComponent() ? -1 : (y.hasEnabledComponent() ? 1 : 0));
		}
	};

	// boot_completed action application comparator
	private static final Comparator<StartupItem> bootFirst = new Comparator<StartupItem>() {
		// Same shape as enabledFirst, keyed on whether any entry was collected for BOOT_COMPLETED.
		public int compare(StartupItem x, StartupItem y) {
			return (x.hasBootCompletedAction() && y.hasBootCompletedAction()) ? 0
					: (x.hasBootCompletedAction() ? -1 : (y.hasBootCompletedAction() ? 1 : 0));
		}
	};

	//-------------------------------------------------------------------------

	// the context of this object attached
	private Context context;
	
	// the filter mode for only query normal apps/system apps
	// 0: all, 1: normal, 2: system
	private int mode = 0;
	
	// whether the collected items needs to sort on boot complete, then on enabled
	private boolean sorted = false;
	
	// packages always queried / never queried
	private ArrayList<String> manageAppList;
	private ArrayList<String> notManageAppList;

	/**
	 * Instantiates a new StartupManager object.
	 * 
	 * @param context the context to attach
	 */
	public StartupManager(Context context) {
		this.context = context;
	}

	//-------------------------------------------------------------------------
	
	/**
	 * Queries the StartupItems match multi-intents. The package manager is
	 * queried once for each intent.
	 * 
	 * @param intents the intents, used to query appropriate StartupItems, see intent action
	 *        filters for test details.
	 * @return the StartupItems
	 */
	public List<StartupItem> queryItems(Intent...intents) {
		// Keyed by package name. A package matched by several intents becomes one StartupItem
		// holding one entry per matching action and receiver.
		Map<String, StartupItem> cache = new HashMap<String, StartupItem>();
		
		for(int i = 0; i < intents.length; i++) {
			collectItems(intents[i], cache);
		}

		ArrayList<StartupItem> list = new ArrayList<StartupItem>(cache.values());
		cache.clear();		
		
		// Collections.sort is stable, so sorting by boot first and then by enabled gives
		// enabled-first order, with boot items leading inside each group. Unsorted, the order
		// follows the HashMap and is unspecified.
		if (sorted) {
			Collections.sort(list, bootFirst);
			Collections.sort(list, enabledFirst);
		}

		list.trimToSize();
		return list; 
	}

	/**
	 * Collects the startup items to the cache, use witch the intent as the flter.
	 * 
	 * @param intent the intent to query components
	 * @param cache the cache to store items
	 */
	private void collectItems(Intent intent, Map<String, StartupItem> cache) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, 600);
		
		for(ResolveInfo info : list) {
			ApplicationInfo appInfo = info.activityInfo.applicationInfo;
			// A set of filters, which ensure the right app to be query.
			// The manage list forces apps in, the not-manage list and Safe Center itself are left out,
			// the mode then decides between all, normal and system apps.
			boolean permit = true;
			// The chain fixes precedence: the manage list wins over the not-manage list, the
			// own-package check and the mode. With mode 0 anything reaching the end is permitted.
			if (manageAppList != null && manageAppList.contains(appInfo.packageName)) {
				permit = true;
			} else if (notManageAppList != null && notManageAppList.contains(appInfo.packageName)) {
				permit = false;
			} else if (context.getPackageName().equals(appInfo.packageName)) {
				// we don't care safe center itself by default
				permit = false;
			} else if (mode == 1) {
				// Mode 1 keeps apps without FLAG_SYSTEM and mode 2 keeps only apps with it. Any
				// other mode value keeps all.
				permit = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
			} else if (mode == 2) {
				permit = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
			}
			
			if (permit) {
				ComponentName component = new ComponentName(appInfo.packageName, info.activityInfo.name);
				// DEFAULT and explicit ENABLED both count as enabled below. DISABLED and any other
				// state count as disabled.
				int flags = pm.getComponentEnabledSetting(component);
				// the component's enabled setting decides whether its entry counts as enabled
				
				StartupItem entry = cache.get(appInfo.packageName);
				if (entry == null) {
					entry = new StartupItem(appInfo.packageName);
					cache.put(appInfo.packageName, entry);
				}
				
				// a disabled application makes all of its components count as disabled
				if (!appInfo.enabled) {
					entry.addEntry(intent.getAction(), component, false);			
				} else {
					entry.addEntry(intent.getAction(), component, 
							(flags == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) ||
							(flags == PackageManager.COMPONENT_ENABLED_STATE_ENABLED));
				}
			}
		}
	}
	
	//-------------------------------------------------------------------------

	/**
	 * Sets the manage apps only with out system apps.
	 *
	 */
	public void setManageAppsOnly() {
		this.mode = 1;
	}

	/**
	 * Sets the manage app list.
	 * 
	 * @param list the list
	 */
	public void setManageAppList(ArrayList<String> list) {
		// Kept by reference, so later changes the caller makes to the list affect the next query.
		this.manageAppList = list;
	}
	
	/**
	 * Sets the not manage app list.
	 * 
	 * @param list the list
	 */
	public void setNotManageAppList(ArrayList<String> list) {
		this.notManageAppList = list;
	}
	
	/**
	 * Sets the sorted.
	 * 
	 * @param sorted whether the list is sorted
	 */
	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}

}
