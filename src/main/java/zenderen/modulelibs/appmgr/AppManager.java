/*
 * Wraps the Android package manager in a single shared instance that lists installed apps by a
 * numeric type code and uninstalls, moves, enables or disables packages. Each bulk operation runs
 * on its own new thread and reports only through events posted on the "AppManager" event bus, so
 * callers must register a subscriber before starting one. When the root package service passed in
 * as lpm is ready, uninstall, enable and disable post a start event, then one update per package
 * with its 1-based position and label, then a finished event carrying success and failure lists.
 * Without that service, uninstall falls back to the system uninstall screen, and enable and
 * disable post a no-permission state.
 */
package zenderen.modulelibs.appmgr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import galdevio.app.GaldevioPackageManager;
import galdevio.event.EventBus;
import galdevio.root.RootException;
import zenderen.modulelibs.appmgr.info.AppItem;
import zenderen.modulelibs.appmgr.info.CanBeOnSdCardChecker;
import zenderen.modulelibs.appmgr.observer.PackageDeleteObserver;
import zenderen.modulelibs.appmgr.operation.DisableEvent;
import zenderen.modulelibs.appmgr.operation.EnableState;
import zenderen.modulelibs.appmgr.operation.MoveState;
import zenderen.modulelibs.appmgr.operation.UninstallState;

/**
 * 功能说明：提供应用程序的查询，禁用，启用，移动，卸载
 */
public final class AppManager {
    /**
     * Every operation event goes out on this bus, and subscribers added through register receive
     * them on whatever thread posts them.
     */
    EventBus logger = EventBus.getInstance("AppManager");
    
    /**
     * Created lazily on first use, so the first context passed to getInstance is the one used for
     * all later calls.
     */
    private static AppManager instance;

    /** 通过系统界面卸载应用程序 */
    private void startUninstallActivity(String pkgName) {
        // A package: URI with ACTION_DELETE opens the system's own uninstall confirmation, so each
        // call shows one screen for one package.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + pkgName));
        context.startActivity(intent);
    }

    /** 打开应用程序详情页面 */
    private void showInstalledAppDetails(String pkgName) {
        Intent intent = new Intent();
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 9 the public details-settings action takes the package as a URI; older releases
        // need the explicit settings component plus an extra instead.
        if (sdkVersion >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", pkgName, null));
        } else {
            // 旧版本的设置界面使用不同的参数名
            String extraName = sdkVersion == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(extraName, pkgName);
        }
        context.startActivity(intent);
    }

    private AppManager(Context context) {
        this.context = context;
        packageManager = this.context.getPackageManager();
    }

    /**
     * A later call with a different context still returns the first instance, and its context is
     * never replaced.
     */
    public static AppManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppManager(context);
        }
        return instance;
    }

    public final void register(Object instance){
    	this.logger.register(instance);
    }
    
    public final void unregister(Object instance){
    	this.logger.unregister(instance);
    }
    
    /**根据类型和是否有启动图标获得应用程序列表。
	 * @param type 
	 * 10 表示已启用的用户应用程序, 
	 * 11 表示已禁用的用户应用程序，
	 * 20 表示已启用的系统应用程序，
	 * 21 表示已禁用的系统应用程序，
	 * 30 和 31 表示按安装位置状态筛选的用户应用程序。
	 * @param onlyHaveIcon 是否只获取有启动图标的应用
	 * @param suggests 哪些应用需要被排除，可选范围
	 * @return 所选择的应用程序列表
	 */
	public final List<AppItem> getAppList(int type,boolean onlyHaveIcon,List<String> suggests) {
        // A null exclusion list is treated as excluding nothing.
        if (suggests == null) {
            suggests = new ArrayList<String>();
        }
        // 这个变量用来保存符合条件的applications
        List<ApplicationInfo> tempList = new ArrayList<ApplicationInfo>();
        // Remembers packages already collected, because a package with several launcher activities
        // would otherwise be added once per activity.
        List<String> tempPkg = new ArrayList<String>();
        
		// 确定applications中都有什么
		if (onlyHaveIcon) {
			// 如果显示有launch图标的话，做一些处理
			Intent it = new Intent(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> resolveList = packageManager.queryIntentActivities(it, 0);
			for (ResolveInfo resolveInfo : resolveList) {
				if ((suggests.indexOf(resolveInfo.activityInfo.packageName) == -1)) {
					if (!tempPkg.contains(resolveInfo.activityInfo.packageName)) {
						try {
                            tempPkg.add(resolveInfo.activityInfo.packageName);
							// A package that disappears between the two queries throws here and is
							// simply left out.
							tempList.add(packageManager.getApplicationInfo(resolveInfo.activityInfo.packageName, 0));
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {// 所有已安装的包
			// Installed packages come one per name, so no duplicate check is needed on this
			// branch.
			List<PackageInfo> pkgs = packageManager.getInstalledPackages(0);
			for (PackageInfo packageInfo : pkgs) {
                if ((suggests.indexOf(packageInfo.packageName) == -1)) {
                    if (!tempPkg.contains(packageInfo.packageName)) {
                        tempList.add(packageInfo.applicationInfo);
                    }
                }
            }
		}

		// 用来保存最终要返回的app列表数据
		List<AppItem> appList = new ArrayList<AppItem>();

		// 获取安装位置和存储位置
        CanBeOnSdCardChecker statusHelper = new CanBeOnSdCardChecker();
        // The install location must be refreshed before canBeOnSdCard is asked about each app in
        // cases 30 and 31.
        statusHelper.updateInstallLocation();
		// Each system app's signing key is compared with this platform key to decide where it goes
		// in the list.
		String platformKey = PlatformKeys.getPlatformKey(context);
		File tempFile;
		for (ApplicationInfo ai : tempList) {

			// The size stored in each item is the length of the APK file at sourceDir.
			tempFile = new File(ai.sourceDir);
			// Any type other than 10, 11, 20, 21, 30 or 31 falls to default, so the result is an
			// empty list.
			switch (type) {
			case 10 :// 用户应用程序，要 且 已启用的
				if (AppTypeUtil.isUserApp(ai) && ai.enabled) {
					appList
							.add(new AppItem(
									10,
									ai.packageName,
									tempFile.length(), 0,
									ai));
				}
				break;
             case 11 :// 用户应用程序，要 且 已禁用的
    	        if (AppTypeUtil.isUserApp(ai) && !ai.enabled) {
	    	            appList
	    	                    .add(new AppItem(
	    	                            11,
	    	                            ai.packageName,
	    	                            tempFile.length(), 0,
	    	                            ai));
	    	        }
                 break;
			case 20 :// 系统应用程序,

				if ((!AppTypeUtil.isUserApp(ai)) && (ai.enabled)) {
					// 系统自带的，要 且 已启用的
					// 与平台签名相同的放在列表末尾
					if (platformKey.equals(PlatformKeys.getPackageKey(context,
							ai.packageName))) {
						// Platform-signed apps are appended with flag 1 and the rest are inserted
						// at index 0 with flag 0. For a scan of A (other), P (platform), B
						// (other), the list ends up as B, A, P.
						appList
								.add(appList.size(),
										new AppItem(
												20,
												ai.packageName,
												tempFile
														.length(), 1,
												ai));
					} else {
						appList
								.add(
										0,
										new AppItem(
												20,
												ai.packageName,
												tempFile.length(), 0,
												ai));
					}
				}
				 
				break;
				
			case 21: 
				// 系统自带的，要 且 已禁用的
				if ((!AppTypeUtil.isUserApp(ai))
						&& (!ai.enabled)) {
						if (platformKey.equals(PlatformKeys.getPackageKey(context, ai
								.packageName))) {
							appList.add(appList.size(),
									new AppItem(
											21,
											ai.packageName, tempFile
													.length(), 1, ai));
						} else {
							appList
									.add(0, new AppItem(
											21,
											ai.packageName, tempFile
													.length(), 0, ai));
						}
				}
				break;

			// Case 30 keeps user apps for which canBeOnSdCard returns 1 and case 31 those for
			// which it returns 0; any other return value leaves the app out of both.
			case 30 :
				if ((AppTypeUtil.isUserApp(ai))
						&& (statusHelper.canBeOnSdCard(ai) == 1)) {
					appList
							.add(new AppItem(
									30,
									ai.packageName,
									tempFile.length(), 0,
									ai));
				}
				break;
			case 31 :
				if ((AppTypeUtil.isUserApp(ai))
						&& (statusHelper.canBeOnSdCard(ai) == 0)) {
					appList
							.add(new AppItem(
									31,
									ai.packageName,
									tempFile.length(), 0,
									ai));
				}
				break;
			default :
				break;
			}
		}
		return appList;
	}
	
	/**删除应用程序
	 * @param pkgNameList 需要被删除的应用程序列表
	 */
	public final void uninstall(List<String> pkgNameList,GaldevioPackageManager lpm) {
		// The method returns at once; every outcome, including an empty list, reaches callers only
		// as an event from this thread.
		new Thread() {
			@Override
			public void run() {
				ArrayList<String> uninstallSucess = new ArrayList<String>();
				ArrayList<String> uninstallFaild = new ArrayList<String>();
				if (pkgNameList == null || pkgNameList.size() == 0) {
					logger.post(new UninstallState().setState(UninstallState.UninstallStatus.UNINSTALL_LIST_EMPTIED));
					return;
				}
				// Without root each package goes to the system's uninstall screen instead.
				if (!lpm.isAppReady()) {
					// Each package opens its own system uninstall screen, and the finish state is
					// posted without success or failure lists, since the user's choices are not
					// reported back.
					for (String pkgName : pkgNameList) {
						startUninstallActivity(pkgName);
					}
					logger.post(new UninstallState().setState(UninstallState.UninstallStatus.UNINSTALL_NO_ROOT_PERMISSION_FINISH));
					return;
				}
				logger.post(new UninstallState().setState(UninstallState.UninstallStatus.UNINSTALL_START));
				for (String pkgName : pkgNameList) {
					try {
						// 防止卸载自身
						if (pkgName.equals(context.getPackageName()))
							continue;

						// The progress position comes from the package's index in the input list
						// plus one, so the third name reports 3.
						logger.post(new UninstallState().setUpdated(pkgNameList.indexOf(pkgName) + 1, getLabel(pkgName)));
						boolean result = deletePackage(lpm, pkgName);
						if (result)
							uninstallSucess.add(pkgName);
						else
							uninstallFaild.add(pkgName);
					} catch (RootException e) {
						// A package whose removal throws is added to neither the success nor the
						// failure list.
						e.printStackTrace();
					}
				}
				logger.post(new UninstallState().setFinished(uninstallSucess, uninstallFaild));
			}
		}.start();
	}

	/** The app's label, or its package name when it has none. */
	private String getLabel(String pkgName) {
		// Falls back to the package name when the package can no longer be found.
		try {
			return packageManager.getApplicationInfo(pkgName, 0).loadLabel(packageManager).toString();
		} catch (NameNotFoundException e) {
			return pkgName;
		}
	}

	/** Removes the package through the galdevio service and waits for its answer. */
	private static boolean deletePackage(GaldevioPackageManager lpm, String pkgName) throws RootException {
		// The observer receives the service's answer; this method waits on it so packages are
		// removed one at a time.
		PackageDeleteObserver observer = new PackageDeleteObserver();
		lpm.deletePackage2(pkgName, observer);
		// The deadline lets the loop give up even if the observer is never notified.
		long deadline = System.currentTimeMillis() + MoveThread.ANSWER_TIMEOUT;
		synchronized (observer) {
			// The service answers through the observer; no answer in time counts as failed.
			while (!observer.finished && System.currentTimeMillis() < deadline) {
				try {
					// Waiting releases the observer's monitor so the answer can be delivered, and
					// the one-second slice rechecks the deadline even without a notify.
					observer.wait(1000);
				} catch (InterruptedException e) {
					// An interrupted wait counts as a failed removal.
					return false;
				}
			}
			// Success needs both an answer and a true result, so a timeout returns false.
			return observer.finished && observer.result;
		}
	}

	/**移动应用程序
	 * @param selectedMap 需要移动的程序列表
	 * @param status 希望移动程序的最终状态
	 */
	public final void moveApps(Map selectedMap,int status,GaldevioPackageManager lpm){
    	// Only the map's keys are used, taken as package names; its values are ignored.
    	final List<String> selectedApps = new ArrayList<String>();
		Iterator it = selectedMap.keySet().iterator();
		while (it.hasNext()) {
			selectedApps.add((String) it.next());
		}
		// Unlike the other operations, the empty case is checked and posted on the caller's
		// thread.
		if (selectedApps.size() == 0){
			logger.post(new MoveState().setState(MoveState.MoveStatus.MOVE_LIST_EMPTIED));
			return;
		}
    	new Thread(){
    		@Override
			public void run() {
    			final MoveState state = new MoveState();
				List<String> pkgMoved=null;
				try {
					// The move helper posts its own progress on the same bus and returns the names
					// it moved.
					pkgMoved = MoveThread.startMoveApps(context,selectedApps, lpm, status, logger);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				// If the move threw, no package counts as moved, and the finished event is still posted.
				List<String> pkgFailed = new ArrayList<String>(selectedApps);
				if (pkgMoved == null)
					pkgMoved = new ArrayList<String>();
				// Failures are whatever was selected but not moved: selecting A, B and C with A
				// and C moved leaves B failed.
				pkgFailed.removeAll(pkgMoved);
				// The requested target status is carried on the finished event as its type.
				state.setType(status).setFinished(pkgMoved, pkgFailed);
				logger.post(state);
			}
    	}.start();
    }
	
	/**
	 * 启用应用程序
	 * @param pkgNameList 启用程序包名列表
	 * @param lpm 用于启用程序的包管理器
	 */
	public final void enablePackages(List<String> pkgNameList,GaldevioPackageManager lpm) {
		new Thread() {
			@Override
			public void run() {
				List<String> enableSucess = new ArrayList<String>();
				List<String> enableFaild = new ArrayList<String>();
				if (pkgNameList == null || pkgNameList.size() == 0){
					logger.post(new EnableState().setState(EnableState.EnableStatus.DISABLE_LIST_EMPTIED));
					return;
				}

				// Enabling needs the root service; without it only the no-permission state is
				// posted.
				if(lpm.isAppReady()) {
					logger.post(new EnableState().setState(EnableState.EnableStatus.ENABLE_START));
					for (int i=0;i<pkgNameList.size();i++){
						try {
							// The label is looked up before the change, so a missing package
							// throws here and lands in neither list.
							logger.post(new EnableState().setUpdated(i + 1,packageManager.getApplicationInfo(pkgNameList.get(i), 0).loadLabel(packageManager).toString()));
							// 1 is PackageManager's enabled state; success is judged by reading
							// the setting back rather than trusting the call.
							lpm.setApplicationEnabled(pkgNameList.get(i),1);
							if(packageManager.getApplicationEnabledSetting(pkgNameList.get(i))==1){
								enableSucess.add(pkgNameList.get(i));
							}else {enableFaild.add(pkgNameList.get(i));}
						} catch (RootException e) {
							e.printStackTrace();
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					logger.post(new EnableState().setFinished(enableSucess,enableFaild));
				}else{
					logger.post(new EnableState().setState(EnableState.EnableStatus.ENABLE_NO_ROOT_PERMISSION));				
				}
			}
		}.start();
	}
	
	/**
	 * 禁用应用程序
	 * 
	 * @param pkgNameList
	 *            禁用程序包名列表
	 */
	public final synchronized void disablePackages(List<String> pkgNameList,GaldevioPackageManager lpm) {
		new Thread() {
			@Override
			public void run() {
				List<String> disableSucess = new ArrayList<String>();
				List<String> disableFaild = new ArrayList<String>();
				if (pkgNameList == null || pkgNameList.size() == 0){
					logger.post(new DisableEvent().setState(DisableEvent.DisableStatus.DISABLE_LIST_EMPTIED));
					return;
				}

				if(lpm.isAppReady()) {
					logger.post(new DisableEvent().setState(DisableEvent.DisableStatus.DISABLE_START));
					for (int i=0;i<pkgNameList.size();i++){
						try {
							logger.post(new DisableEvent().setUpdated(i + 1,packageManager.getApplicationInfo(pkgNameList.get(i), 0).loadLabel(packageManager).toString()));
							// 2 is PackageManager's disabled state, and the read-back below must
							// match it for a success.
							lpm.setApplicationEnabled(pkgNameList.get(i),2);
							if(packageManager.getApplicationEnabledSetting(pkgNameList.get(i))==2){
								disableSucess.add(pkgNameList.get(i));
							}else {disableFaild.add(pkgNameList.get(i));}
						} catch (RootException e) {
							e.printStackTrace();
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					logger.post(new DisableEvent().setFinished(disableSucess,disableFaild));
				}else{
					logger.post(new DisableEvent().setState(DisableEvent.DisableStatus.DISABLE_NO_ROOT_PERMISSION));				
				}
			}
		}.start();
	}

    /**
     * Set once in the constructor and used for intents, the own package name and signature checks.
     */
    Context              context;

    /**
     * Taken from the context and used for every query and state read-back.
     */
    PackageManager       packageManager;
}
