/*
 * Fills the application table from the device's installed-package list, marking each package as
 * system or not and as whitelisted (state 1) or not. insertApplication is the entry point. It
 * counts the rows, seeds the whole table through initAppInfos when the table is empty, and
 * otherwise adds a row for the one named package. Whitelist membership comes from a fixed
 * suggested list plus a never-kill list that also takes in the input-method and home packages
 * found on the device.
 */
package com.lenovo.performancecenter.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.j256.ormlite.support.DatabaseConnection;
import com.lenovo.performancecenter.db.PerformanceAppInfo;
import com.lenovo.performancecenter.db.PerformanceDbHelper;
import com.lenovo.performancecenter.db.dao.PerformanceAppInfoDao;
import com.lenovo.performance.system.AppQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class AppInfoManager {

	/**
	 * Builds a fresh list on every call. It is used only for membership checks, so order and
	 * duplicates have no effect.
	 */
	private static ArrayList<String> getSuggestedWhiteList() {
		ArrayList<String> mWhiteListSuggestNotKill = new ArrayList<String>();
		mWhiteListSuggestNotKill.add("com.lenovo.leos.cloud.sync");
		mWhiteListSuggestNotKill.add("com.lenovo.safe.powercenter");
		mWhiteListSuggestNotKill.add("com.lenovo.feedback");
		mWhiteListSuggestNotKill.add("com.lenovo.feedback2.client");
		mWhiteListSuggestNotKill.add("com.lenovo.leplus");
		mWhiteListSuggestNotKill.add("com.lenovo.meplus.mepluscore");
		mWhiteListSuggestNotKill.add("com.change.unlock");
		mWhiteListSuggestNotKill.add("com.android.music");
		mWhiteListSuggestNotKill.add("com.duomi.android");
		mWhiteListSuggestNotKill.add("com.duomi.androidarizona");
		mWhiteListSuggestNotKill.add("com.google.android.calendar");
		mWhiteListSuggestNotKill.add("com.lenovo.app.Calendar");
		mWhiteListSuggestNotKill.add("com.android.settings");
		mWhiteListSuggestNotKill.add("com.android.clock");
		mWhiteListSuggestNotKill.add("com.android.deskclock");
		mWhiteListSuggestNotKill.add("com.lenovo.deskclock");
		mWhiteListSuggestNotKill.add("com.android.providers.downloads.ui");
		mWhiteListSuggestNotKill.add("com.lenovomobile.deskclock");
		mWhiteListSuggestNotKill.add("com.lenovo.worldtimewidget");
		return mWhiteListSuggestNotKill;
	}

	/**
	 * Fixed entries plus the input-method and home packages reported by AppQuery at call time, so
	 * the result can differ between devices and between calls.
	 */
	private static ArrayList<String> getNotKillWhiteList(Context context) {
		ArrayList<String> mWhiteListNotKill = new ArrayList<String>();
		mWhiteListNotKill.add("com.lenovo.safecenter");
		mWhiteListNotKill.add("com.lenovo.safecenter.plugin");
		mWhiteListNotKill.add("com.lenovo.safebox");
		mWhiteListNotKill.add("com.android.stk");
		mWhiteListNotKill.add("com.android.stk2");
		mWhiteListNotKill.addAll(new AppQuery(context)
				.getInputMethodPackages());
		mWhiteListNotKill.addAll(new AppQuery(context)
				.getHomePackages());
		String LbePackageName = "com.lbe.security";
		// Drops one named package from the list even when an input-method or home query returned
		// it, which keeps that package off the never-kill list.
		if (mWhiteListNotKill.contains(LbePackageName)) {
			mWhiteListNotKill.remove(LbePackageName);
		}
		return mWhiteListNotKill;
	}

	private static void initAppInfos(Context context){
		Log.i("DataLayerManager", System.currentTimeMillis() + "initApplication ---> ");
		PerformanceAppInfoDao mDao = new PerformanceAppInfoDao(context,
				PerformanceDbHelper.class, PerformanceAppInfo.class);
		List<PerformanceAppInfo> mAppInfos = mDao.getAll();
		// Seeds the table only when getAll finds nothing, so a second call against a filled table
		// inserts no duplicates.
		if (mAppInfos == null || mAppInfos.size() == 0) {
			DatabaseConnection dbConnection = null;
			try {
				ArrayList<String> mWhiteListSuggestNotKill = getSuggestedWhiteList();
				ArrayList<String> mWhiteListNotKill = getNotKillWhiteList(context);
				final PackageManager pm = context.getPackageManager();
				// Flags 0 requests every installed application with no extra metadata.
				List<ApplicationInfo> apps = pm.getInstalledApplications(0);
				PerformanceAppInfo mInfo = null;
				int flag = 0;
				// all rows are inserted on one connection and committed together
				dbConnection = mDao.beginTransaction();
				for (ApplicationInfo applicationInfo : apps) {
					// Example: a preinstalled app whose flags include the FLAG_SYSTEM bit gets 1,
					// and a user-installed app gets 0.
					flag = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) ? 1
							: 0;
					mInfo = new PerformanceAppInfo();
					mInfo.setPkgName(applicationInfo.packageName);
					// Concatenating with an empty string turns the loaded label into a String.
					mInfo.setAppName("" + applicationInfo.loadLabel(pm));
					mInfo.setProcName(applicationInfo.processName);
					mInfo.setFlag(flag);

					if (mWhiteListSuggestNotKill
							.contains(applicationInfo.packageName)
							|| mWhiteListNotKill
									.contains(applicationInfo.packageName)) {
						mInfo.setState(1);
					} else {
						mInfo.setState(0);
					}
					mDao.insert(mInfo);
				}
				// Reached only when every insert succeeded. A SQLException skips the commit and is
				// only logged.
				mDao.commit(dbConnection);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		mDao.close();
	}
	
	public static void insertApplication(Context context, String packageName){
		Log.i("DataLayerManager", System.currentTimeMillis() + "---> insertApplication");
		PerformanceAppInfoDao mDao = new PerformanceAppInfoDao(context,
				PerformanceDbHelper.class, PerformanceAppInfo.class);
		int count = (int) mDao.count();
		// Closed before initAppInfos, which opens its own DAO.
		mDao.close();
		if (count == 0) {
			initAppInfos(context);
		}else{
			ArrayList<String> mWhiteListSuggestNotKill = getSuggestedWhiteList();
			ArrayList<String> mWhiteListNotKill = getNotKillWhiteList(context);
			final PackageManager pm = context.getPackageManager();
			List<ApplicationInfo> apps = pm.getInstalledApplications(0);
			// Scans the whole installed list for the named package. If the package is not
			// installed, nothing is inserted, and no check is made for an existing row with the
			// same name.
			for (ApplicationInfo applicationInfo : apps) {
				if (applicationInfo.packageName.equals(packageName)) {
					int flag = 0;
					flag = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) ? 1
							: 0;
					String appName = "" + applicationInfo.loadLabel(pm);
					int state = 0;
					if (mWhiteListSuggestNotKill.contains(packageName)
							|| mWhiteListNotKill.contains(packageName)) {
						state = 1;
					} else {
						state = 0;
					}
					String procName = applicationInfo.processName;
					PerformanceAppInfo mInfo = new PerformanceAppInfo();
					mInfo.setPkgName(packageName);
					mInfo.setAppName(appName);
					mInfo.setProcName(procName);
					mInfo.setFlag(flag);
					mInfo.setState(state);
					// Opens a separate DAO for each match and closes it right after the insert.
					PerformanceAppInfoDao dao = new PerformanceAppInfoDao(
							context, PerformanceDbHelper.class,
							PerformanceAppInfo.class);
					dao.insert(mInfo);
					dao.close();
				}

			}

		}
	}
}
