/*
 * Builds snapshots of running app processes and measures their memory. getRunningProcesses is the
 * shared core: it asks ActivityManager for running processes, drops foreground ones and
 * whitelisted or wallpaper-providing packages, and returns a pid-ordered map of pid to package.
 * The two instance scans turn that map into per-package int arrays of {pid, memory in bytes,
 * launcher flag}, and getRunningAppItems turns the launcher entries into RunningAppItem rows with
 * label and icon. The two static helpers only list package names. The instance scans share the
 * keepRunning flag, so stopScan called from another thread ends a scan that is in progress.
 */
package com.lenovo.performance.process;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Debug.MemoryInfo;
import android.util.Log;

import com.lenovo.performance.system.AppQuery;
import com.lenovo.performance.system.CommonUtils;
import com.lenovo.performance.system.WhiteLists;
import com.lenovo.performance.whitelist.WhiteListManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * The Class RunningAppManager.
 */
public final class RunningAppManager {

    /** Scan running flag. */
    private boolean keepRunning = true;

    /** The context used for the queries. */
    private Context context;

    /**
     * Instantiates a new running app manager.
     *
     * @param context
     *            the context
     */
    public RunningAppManager(Context context) {
        this.context = context;
    }

    /**
     * Stop scan.
     */
    public final void stopScan() {
        // Only stops a scan already looping; getRunningAppInfo and scanAllRunningAppInfo set the
        // flag back to true when they start, so calling this earlier has no effect on the next
        // scan.
        this.keepRunning = false;
    }

    /**
     * Builds the rows for launchable running packages, each pre-selected, from getRunningAppInfo;
     * the order follows the HashMap, not pid or name.
     */
    public final List<RunningAppItem> getRunningAppItems() {
    	List<RunningAppItem> runningListItems = new ArrayList<RunningAppItem>();
        HashMap<String, int[]> runningPackages = getRunningAppInfo();
        PackageManager pm = context.getPackageManager();
        for (Entry<String, int[]> entry : runningPackages.entrySet()) {
            String pkgName = entry.getKey();
            // Index 2 is the launcher flag set in getRunningAppInfo; non-launcher entries there
            // carry memory 0 and are left out here.
            if (entry.getValue()[2] == 1) { //launcher
            	try {
					ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
					
					// Appending an empty string turns the CharSequence label into a String.
					String label = appInfo.loadLabel(pm) + "";                
	                SoftReference<Bitmap> icon =
	                	new SoftReference<Bitmap>(CommonUtils.drawableToBitmap(appInfo.loadIcon(pm)));
	                boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
	                // Inverts the flag, so the conditional below yields 1 for a package with
	                // FLAG_SYSTEM and 0 otherwise.
	                isSystem = !isSystem == true;
	                
	                RunningAppItem item = new RunningAppItem(pkgName, entry.getValue()[1], isSystem ? 0 : 1);
	                item.setLabelAndIcon(label, icon.get());
	                // Rows start checked.
	                item.setSelected(true);
	                runningListItems.add(item);
	                
				} catch (NameNotFoundException e) {
					// A package that the PackageManager cannot resolve is skipped, and the rest of
					// the list is still built.
					e.printStackTrace();
				}
            }
        }
       return runningListItems;
    }

    /**
     * Get running apps information.
     *
     * @return appList
     */
    public final HashMap<String, int[]> getRunningAppInfo() {
        Log.i("RunningAppManager", System.currentTimeMillis()
                + " getRunningAppInfo start");
        // Resetting here means a stopScan from an earlier run cannot cut this scan short.
        keepRunning = true;
        HashMap<String, int[]> appList = new HashMap<String, int[]>();

        Context mContext = (Context) CommonUtils.checkNotNull((Object) context);

        AppQuery appQuery = new AppQuery(mContext);
        ArrayList<String> launcherPkgList = appQuery.getLauncherPackages();
        // Iterated in ascending pid order because the result is a TreeMap.
        TreeMap<Integer, String> processes =
                getRunningProcesses(mContext, launcherPkgList);
        for (Entry<Integer, String> item : processes.entrySet()) {
            if (!keepRunning) {
                break;
            }
            int mPid = item.getKey();
            String packageName = item.getValue();
            // The launcher list is fetched once and reused both to filter processes and to mark
            // entries.
            int isLauncher = launcherPkgList.contains(packageName) ? 1 : 0;
            int memory = 0;
            if (isLauncher == 1) {
                // Memory is only measured for launchable packages; other packages keep 0 and their
                // earlier totals are overwritten with 0.
                memory = getProcessMemory(mContext, mPid);
                Log.i("RunningAppManager", System.currentTimeMillis()
                        + " pid == " + mPid + " packageName == " + packageName
                        + " memory == " + memory);
                // A package can own several processes, so the sizes add up. Example: pids 100 and
                // 200 of one package using 10 MB and 5 MB end as {200, 15 MB, 1}, because the
                // later, larger pid replaces the stored pid.
                if (appList.get(packageName) != null) {
                    memory += appList.get(packageName)[1];
                }
            }
            appList.put(packageName, new int[] {mPid, memory, isLauncher });
        }
		Log.i("RunningAppManager", System.currentTimeMillis() + " getRunningAppInfo end");
        return appList;
    }

    /**
     * Scan all running app. 
     * 
     * @return appList
     */
    public final HashMap<String, int[]> scanAllRunningAppInfo() {
        // Same as getRunningAppInfo except that every listed package is measured, not only
        // launchable ones.
        keepRunning = true;
        Log.i("RunningAppManager", System.currentTimeMillis()
                + " getRunningAppInfo start");
        HashMap<String, int[]> appList = new HashMap<String, int[]>();

        Context mContext = (Context) CommonUtils.checkNotNull((Object) context);

        AppQuery appQuery = new AppQuery(mContext);
        ArrayList<String> launcherPkgList = appQuery.getLauncherPackages();
        TreeMap<Integer, String> processes =
                getRunningProcesses(mContext, launcherPkgList);
        for (Entry<Integer, String> item : processes.entrySet()) {
            if (!keepRunning) {
                break;
            }
            int mPid = item.getKey();
            String packageName = item.getValue();
            int isLauncher = launcherPkgList.contains(packageName) ? 1 : 0;
            int memory = 0;
            memory = getProcessMemory(mContext, mPid);
            Log.i("RunningAppManager", System.currentTimeMillis() + " pid == "
                    + mPid + " packageName == " + packageName + " memory == "
                    + memory);
            // Sums memory over all processes of a package; the stored pid is the last one seen in
            // ascending order.
            if (appList.get(packageName) != null) {
                memory += appList.get(packageName)[1];
            }
            appList.put(packageName, new int[] {mPid, memory, isLauncher });
        }
        Log.i("RunningAppManager", System.currentTimeMillis()
                + " getRunningAppInfo end");
        return appList;
    }

    /**
     * Get running apps information which in launcher
     *
     * @return appList
     */
    public static ArrayList<String> getRunningLauncherAppList(Context inContext) {
    	Log.i("DESIGN", System.currentTimeMillis() + " getRunningAppListJustInLauncher start");
        ArrayList<String> appList = new ArrayList<String>();
        
        Context mContext = (Context) CommonUtils.checkNotNull((Object) inContext);

        AppQuery appQuery = new AppQuery(mContext);
        ArrayList<String> launcherPkgList = appQuery.getLauncherPackages();
        TreeMap<Integer, String> processes = getRunningProcesses(mContext, launcherPkgList);
        for (Entry<Integer, String> item : processes.entrySet()) {
            String packageName = item.getValue();
            // A package with several processes would appear once per pid, so the contains check
            // keeps the first occurrence only.
            if (launcherPkgList.contains(packageName) && !appList.contains(packageName)) {
                appList.add(packageName);
            }
        }
		Log.i("DESIGN", System.currentTimeMillis() + " getRunningAppListJustInLauncher end");
        return appList;
    }
    
    /**
     * Get running apps information. 
     *
     * @return appList
     */
    public static ArrayList<String> getRunningAppList(Context inContext) {
    	Log.i("DESIGN", System.currentTimeMillis() + " getRunningAppList start");
        Context mContext = (Context) CommonUtils.checkNotNull((Object) inContext);
        ArrayList<String> appList = new ArrayList<String>();

        AppQuery appQuery = new AppQuery(mContext);
        ArrayList<String> launcherPkgList = appQuery.getLauncherPackages();
        TreeMap<Integer, String> processes = getRunningProcesses(mContext, launcherPkgList);
        for (Entry<Integer, String> item : processes.entrySet()) {
            String packageName = item.getValue();
            // Lists every package that survives the filters in getRunningProcesses, launchable or
            // not, once each in pid order.
            if (!appList.contains(packageName)) {
                appList.add(packageName);
            }
        }
		Log.i("DESIGN", System.currentTimeMillis() + " getRunningAppList end");
        return appList;
    }

    /**
     * Get running processes, except foreground processes, whitelisted
     * packages and non-launchable packages with a wallpaper service.
     *
     * @param context
     *            the context
     * @param launcherPkgList
     *            the launcher pkg list
     * @return map of pid to package name
     */
    private static TreeMap<Integer, String> getRunningProcesses
            (Context context, ArrayList<String> launcherPkgList) {
		Log.i("RunningAppManager", System.currentTimeMillis() + " getRunningProcesses start");
        // Keyed by pid, so when one process lists several packages, each put replaces the previous
        // one and only the last package that passes the filters is kept for that pid.
        TreeMap<Integer, String> processes = new TreeMap<Integer, String>();

        AppQuery appQuery = new AppQuery(context);

        new WhiteListManager(context);
        // Launchable packages are checked against the user list from the database and the core
        // list; non-launchable ones against the not-kill list and the wallpaper test.
        ArrayList<String> userWhiteList =
                WhiteListManager.getWhiteListFromDb(context);
        ArrayList<String> coreWhiteList =
                WhiteLists.getCoreWhiteList(context);
        ArrayList<String> notKillHiddenAppList =
                WhiteLists.getNotKillWhiteList(context);
        ActivityManager am = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> rapInfoList = am.getRunningAppProcesses();

        for (int i = 0; i < rapInfoList.size(); i++) {

            // Importance values grow as processes become less important, so the check below keeps
            // every process ranked below foreground, such as visible, service and cached ones.
            RunningAppProcessInfo rapInfo = rapInfoList.get(i);
            // skip foreground processes
            if (rapInfo.importance > RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                String[] pkgNames = rapInfo.pkgList;
                for (int j = 0; j < pkgNames.length; j++) {
                    String packageName = pkgNames[j];
                    // A package that matches any whitelist is skipped with continue, so only the
                    // remaining packages of the process reach the put.
                    if (launcherPkgList.contains(packageName)) {
                        // Launchable apps.
                        if (userWhiteList.contains(packageName)) {
                            // The application is in the user-defined white
                            // list.
                            continue;
                        }
                        if (coreWhiteList.contains(packageName)) {
                            // App is in the core white list.
                            continue;
                        }
                    } else { // Non-Launchable apps.

                        if (notKillHiddenAppList.contains(packageName)) {
                            // App is in the whitelist which not kill, such as
                            // stk;
                            continue;
                        }
                        // Each call may query the PackageManager, so this runs only for
                        // non-launchable packages that were not already whitelisted.
                        if (appQuery.hasWallpaperService(packageName)) {
                            // App has a wallpaper service, keep it.
                            continue;
                        }
                    }
                    processes.put(rapInfo.pid, packageName);
                }
            }
        }
		Log.i("DESIGN", System.currentTimeMillis() + " getRunningProcesses end");
        return processes;
    }

    /**
     * Get process memory usage.
     *
     * @param context
     *            the context
     * @param pid
     *            the pid
     * @return int
     */
    private static int getProcessMemory(Context context, int pid) {
        // getProcessMemoryInfo takes an array, so the single pid is wrapped in one.
        int[] pids = new int[] { pid };
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo[] mem = am.getProcessMemoryInfo(pids);
        if (mem.length > 0) {
            int totalPss = mem[0].getTotalPss();
            // Total PSS comes in kilobytes and is turned into bytes; for example 20480 kB gives
            // 20971520. Zero or negative readings give 0.
            return totalPss > 0 ? totalPss * 1024 : 0;
        } else {
            return 0;
        }
    }
}
