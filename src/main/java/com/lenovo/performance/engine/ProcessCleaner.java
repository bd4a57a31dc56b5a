package com.lenovo.performance.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Parcelable;

import com.lenovo.performance.startup.StartupItem;
import com.lenovo.performance.startup.StartupManager;
import com.lenovo.performance.process.RunningAppManager;
import com.lenovo.performance.system.AppQuery;
import com.lenovo.performance.system.MemInfo;
import com.lenovo.performance.system.WhiteLists;
import com.lenovo.performance.whitelist.WhiteListManager;
import com.lenovo.safecenter.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galdevio.app.GaldevioActivityManager;
import galdevio.app.GaldevioContext;
import galdevio.app.GaldevioPackageManager;
import galdevio.root.RootException;
import com.lenovo.safecenter.R;

/**
 * This class includes the startup and process cleaning APIs.
 *
 */
public final class ProcessCleaner {
	/** The current context */
	private Context context;
	/** Queries the startup items */
	private StartupManager startupManager;
	/** Package manager used to set component enable states */
	private GaldevioPackageManager packageManager;
	/** The packages collected to be stopped later */
	private ArrayList<String> pendingPackages;

	/**
	 * Instantiates a new process cleaner.
	 * 
	 * @param context the current context
	 */
	public ProcessCleaner(Context context) {
		this.context = context;
	}
	
	/**
	 * Instantiates a new process cleaner.
	 * 
	 * @param context the current context
	 * @param flags flags to distinguish constructor with the default one
	 */
	public ProcessCleaner(Context context, byte flags) {
		// Only this constructor creates pendingPackages. collectRunningStats and killPendingApps
		// need an object built this way.
		this.context = context;
		pendingPackages = new ArrayList<String>();
	}

	// -------------------------------------------------------------------------

	/**
	 * Counts the startup items which still have enabled components.
	 * 
	 * @return the int
	 */
	public int countStartupEnabled() {
		if (startupManager == null) {
			startupManager = new StartupManager(context);
		}
		// The shared StartupManager is reconfigured on every call. Packages from getCloudWhiteList
		// are forced in and those from getSafeCenterWhiteList are left out. Otherwise only
		// non-system apps are kept.
		startupManager.setManageAppsOnly();
		startupManager.setManageAppList(WhiteLists.getCloudWhiteList());
		startupManager.setNotManageAppList(WhiteLists.getSafeCenterWhiteList());
		startupManager.setSorted(false);
		
		int count = 0;
		Intent[] intents = new Intent[] {
				new Intent(Intent.ACTION_BOOT_COMPLETED),
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION),
				new Intent(Intent.ACTION_USER_PRESENT), };
		List<StartupItem> records = startupManager.queryItems(intents);
		// Counts packages, not receivers: an app with three enabled receivers adds one.
		for (StartupItem record : records) {
			if (record.hasEnabledComponent()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Find a startup item by package name.
	 * 
	 * @param pname the package's name
	 * @return the startup item
	 */
	public StartupItem findStartupItem(String pname) {
		if (startupManager == null) {
			startupManager = new StartupManager(context);
		}
		startupManager.setManageAppsOnly();
		startupManager.setManageAppList(WhiteLists.getCloudWhiteList());
		startupManager.setNotManageAppList(WhiteLists.getSafeCenterWhiteList());
		startupManager.setSorted(false);

		StartupItem target = null;
		// Only BOOT_COMPLETED is queried, so the item found holds boot entries only. The result is
		// null when the package has none or is filtered out.
		Intent[] intents = new Intent[] {
				new Intent(Intent.ACTION_BOOT_COMPLETED)
		};
		
		List<StartupItem> startups = startupManager.queryItems(intents);
		for (StartupItem item : startups) {
			if (item.getPackageName().equals(pname)) {
				target = item;
				break;
			}
		}
		return target;
	}

	/**
	 * Sets the startup item's application enable state.
	 * 
	 * @param startupItem the startup item
	 * @param enabled the enable state
	 * @return the result
	 */
	public boolean setItemEnabled(StartupItem startupItem, boolean enabled) {
		if (!(context instanceof GaldevioContext)) {
			// The field itself is replaced, so this call and later ones on this object use the
			// application context unless it was already a GaldevioContext.
			context = context.getApplicationContext();
		}
		if (packageManager == null) {
			packageManager = (GaldevioPackageManager) context.getSystemService("galdevio_package");
		}
		// Enabling sets ENABLED explicitly rather than restoring DEFAULT.
		int flags = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		ArrayList<StartupItem.ComponentEntry> entries = startupItem.getEntries();
		for (StartupItem.ComponentEntry entry : entries) {
			// A RootException on one component is logged and the remaining components are still
			// tried. The method returns true regardless, and the item's own flags are not updated;
			// setEnabled does that.
			try {
				packageManager.setComponentEnabled(entry.getComponent(), flags);
			} catch (RootException ex) {
				ex.printStackTrace();
			}
		}
		return true;	
	}	
	
	// -------------------------------------------------------------------------
	
    /**
     * Collect running apps stat before processes killed.
     * 
     * @return the int[]
     */
    public int[] collectRunningStats() {
        int count = 0;
        int sizes = 0;
        
        RunningAppManager manager = new RunningAppManager(context);
    	HashMap<String, int[]> infos = manager.getRunningAppInfo();
    	for (Map.Entry<String, int[]> entry : infos.entrySet()) {
    		// Entries whose third value is 1 are counted and their second value summed. For
    		// example a=[0,120,1], b=[0,80,0], c=[0,50,1] gives {2, 170}.
    		if (entry.getValue()[2] == 1) {
    			count++;
    			sizes += entry.getValue()[1]; 
    		}
            // Every running package is queued for killPendingApps, whether counted or not.
            pendingPackages.add(entry.getKey());
    	}
    	
    	return new int[] {count, sizes};
    }

    /**
     * Kill pending packages.
     */
    public void killPendingApps() {
		if (!(context instanceof GaldevioContext)) {
			context = context.getApplicationContext();
		}
		GaldevioActivityManager activityManager = (GaldevioActivityManager) context.getSystemService("galdevio_activity");
        for (String pkgName : pendingPackages) {
            // Stops exactly the queued packages; the list is not emptied here.
            activityManager.forceStop(pkgName);
        }    	
    }
    
    /**
     * Returns running apps map content.
     * 
     * @return the running memory map
     */
    public HashMap<String, int[]> getRunningMemoryMap() {
    	HashMap<String, int[]> result = new HashMap<String, int[]>();
        
        RunningAppManager manager = new RunningAppManager(context);
    	HashMap<String, int[]> infos = manager.getRunningAppInfo();
    	for (Map.Entry<String, int[]> entry : infos.entrySet()) {
    		if (entry.getValue()[2] == 1) {
    	    	String pkgName = entry.getKey();
    	    	int size = entry.getValue()[1];
    			result.put(pkgName, new int[] { size });
    		}
    	}
    	
    	return result;
    }    
    
	/**
	 * Kill all apps and return memory released.
	 * 
	 * @return the int
	 */
	public int killRunningAppsAndSum() {
		int memReleased = 0;

		if (!(context instanceof GaldevioContext)) {
			context = context.getApplicationContext();
		}
		GaldevioActivityManager activityManager = (GaldevioActivityManager) context.getSystemService("galdevio_activity");
		
    	RunningAppManager manager = new RunningAppManager(context);
    	HashMap<String, int[]> infos = manager.getRunningAppInfo();
    	for (Map.Entry<String, int[]> entry : infos.entrySet()) {
    		if (entry.getValue()[2] == 1) {
    			// Only flagged entries add to the total, but every running package is stopped.
    			memReleased += entry.getValue()[1]; 
    		}
    		activityManager.forceStop(entry.getKey());
    	}
    	
		return memReleased;
	}
	
	// -------------------------------------------------------------------------
	
	/**
	 * Gets the config info.
	 * 
	 * @return the config info
	 */
	public static int getConfigValue() {
		MemInfo memInfo = new MemInfo();
		// Returns the value of getMemUsagePercent unchanged.
		int freePercent = memInfo.getMemUsagePercent();
		return freePercent;
	}

	/**
	 * Count of running management apps.
	 * 
	 * @return the int
	 */
	public int countManagedApps() {
        RunningAppManager manager = new RunningAppManager(context);
        // One per entry returned by getRunningLauncherAppList.
        ArrayList<String> applist = manager.getRunningLauncherAppList(context);
		return applist.size();
	}
	
	/**
	 * Kill management apps.
	 */
	public void killManagedApps() {
		RunningAppManager manager = new RunningAppManager(context);
		// The list is read with the context as given, before it may be swapped for the application
		// context.
		ArrayList<String> runningAppList = manager.getRunningLauncherAppList(context);
		
		if (!(context instanceof GaldevioContext)) {
			context = context.getApplicationContext();
		}
		GaldevioActivityManager activityManager = (GaldevioActivityManager) context.getSystemService("galdevio_activity");
		
		for (String runningApp : runningAppList) {
			activityManager.forceStop(runningApp);
		}
	}
	
	/**
	 * Kill all apps.
	 * 
	 * @return the int[]
	 */
	public int[] killAllAndStat() {
		int appCount = 0;
		int memReleased = 0;

		if (!(context instanceof GaldevioContext)) {
			context = context.getApplicationContext();
		}
		GaldevioActivityManager activityManager = (GaldevioActivityManager) context.getSystemService("galdevio_activity");
		
    	RunningAppManager manager = new RunningAppManager(context);
    	HashMap<String, int[]> infos = manager.getRunningAppInfo();
    	for (Map.Entry<String, int[]> entry : infos.entrySet()) {
    		// Here only flagged entries are counted, yet every entry's second value is summed. For
    		// example a=[0,120,1], b=[0,80,0] gives {1, 200}.
    		if (entry.getValue()[2] == 1) {
    			appCount++;
    		}
			memReleased += entry.getValue()[1]; 
    		activityManager.forceStop(entry.getKey());
    	}
    	
		return new int[] { appCount, memReleased };
	}	
	
	/** Initializes the white list database and clears the hidden white list. */
	public void optimizePower() {
		WhiteListManager whiteListManager = new WhiteListManager(context);
		whiteListManager.initWhiteListDatabase();
		whiteListManager.clearHiddenWhitelist();
	}
	
	/** Returns true if launcher shortcut needs to be created. */
	public boolean needsLauncherShortcut() {
		AppQuery query = new AppQuery(context);
		// True only when there is no network connection and the hard-coded home package is absent
		// from getHomePackages.
		return !NetworkUtils.isNetworkConnected() && !query.getHomePackages().contains("com.lenovo.launcher");
	}
	
	/** Create a launcher shortcut in the system launcher. */
	public void createShortcut() {
    	int iconId = R.drawable.cleanShortcutIcon;
    	int nameId = R.string.cleanShortcutName;
        Context context = this.context;
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(nameId));
		// The icon is resolved against the application context's package, so iconId must be a
		// resource of that package.
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), iconId);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 快捷方式的操作
		Intent intent = new Intent();
		// The class name is given as a string and must match the declared activity exactly,
		// spelling included.
		intent.setClassName(context, "com.lenovo.safecenter.shortcut.CleanAcitivty");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			pinShortcut(context, context.getString(nameId), iconId, intent);
			return;
		}
		// Sent as a broadcast to any launcher handling INSTALL_SHORTCUT; nothing here confirms
		// that a shortcut was created.
		context.sendBroadcast(shortcut);
	}

	/** From Android 8 on launchers ignore INSTALL_SHORTCUT: the platform asks the launcher to pin it. */
	private static void pinShortcut(Context context, String name, int iconId, Intent intent) {
		ShortcutInfo info = new ShortcutInfo.Builder(context, "clean").setShortLabel(name)
				.setIcon(Icon.createWithResource(context, iconId))
				.setIntent(new Intent(intent).setAction(Intent.ACTION_MAIN)).build();
		context.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
	}

}
