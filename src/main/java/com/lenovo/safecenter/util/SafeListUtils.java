/*
 * Reads phone-number lists (cloud blacklist, local blacklist, whitelist) from content providers,
 * logs intercepted calls with running counters kept in the default shared preferences, and builds
 * the list of launcher apps a user may still pick for locking. Each list reader queries one column
 * and copies every row into a new list. On any exception it prints the stack trace and returns
 * whatever was collected so far, so callers never get null. addHarassLog relies on
 * incrementHarassCount and getHarassCount using the same preference keys. getSelectableApps fills
 * the static ignoredPackages on its first call and reuses it on later calls.
 */
package com.lenovo.safecenter.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lenovo.safecenter.alert.Event;

import java.util.ArrayList;
import java.util.List;

import galdevio.event.EventBus;

public final class SafeListUtils {
	public static int harassCount=0;

	/*
	 * SafeListUtils方法说明：获取各类有效黑名单列表
	 */
	public static List<String> getNetBlackByType(Context context) {
		List<String> netBlackPerson = new ArrayList<String>();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri
					.parse("content://com.lenovo.safecenter.netBlackProvider/netblack");
			// Only rows with type 1 are returned; getAllNetBlack runs the same query without this
			// filter.
			Cursor cursor = resolver.query(uri, new String[] { "number" },
					"type=?", new String[] { String.valueOf(1) }, null);
			// A null cursor throws here, and the catch below turns that into an empty list.
			while (cursor.moveToNext()) {
				netBlackPerson.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netBlackPerson;
	}

	/*
	 * SafeListUtils方法说明：获取全部云黑名单
	 */
	public static List<String> getAllNetBlack(Context context) {
		List<String> netBlackPerson = new ArrayList<String>();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri
					.parse("content://com.lenovo.safecenter.netBlackProvider/netblack");
			Cursor cursor = resolver.query(uri, new String[] { "number" },
					null, null, null);
			while (cursor.moveToNext()) {
				netBlackPerson.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netBlackPerson;
	}

	/*
	 * SafeListUtils方法说明：获取本地拦截信息列表
	 */
	public static List<String> getLocalBlackNotIntercepted(Context context) {
		List<String> localBlackPerson = new ArrayList<String>();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri
					.parse("content://com.lenovo.safecenter.LocalBlackProvider/localblack");
			// Keeps type 1 or 2 entries whose intercepttype is anything but 8.
			// getLocalBlackIntercepted uses the same filter with intercepttype equal to 8, so
			// between them the two methods split those rows.
			Cursor cursor = resolver.query(uri, new String[] { "realnumber" },
					"(type=? or type=?) and intercepttype!=?", new String[] {
							String.valueOf(1), String.valueOf(2),
							String.valueOf(8)}, null);
			Log.i("msg","getpreBlack="+cursor.getCount());
			while (cursor.moveToNext()) {
				localBlackPerson.add(cursor.getString(0));
				Log.i("msg","getLocalBlack="+cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localBlackPerson;
	}
	/*
	 * SafeListUtils方法说明：获取本地拦截信息列表
	 */
	public static List<String> getLocalBlackIntercepted(Context context) {
		List<String> localBlackPerson = new ArrayList<String>();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri
					.parse("content://com.lenovo.safecenter.LocalBlackProvider/localblack");
			Cursor cursor = resolver.query(uri, new String[] { "realnumber" },
					"(type=? or type=?) and intercepttype=?", new String[] {
							String.valueOf(1), String.valueOf(2),
							String.valueOf(8)}, null);
			Log.i("msg","getpreBlack="+cursor.getCount());
			while (cursor.moveToNext()) {
				localBlackPerson.add(cursor.getString(0));
				Log.i("msg","getpreBlack="+cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localBlackPerson;
	}
	
	/*
	 * SafeListUtils方法说明：获取全部本地黑名单列表
	 */
	public static List<String> getAllLocalBlack(Context context) {
		List<String> localBlackPerson = new ArrayList<String>();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri
					.parse("content://com.lenovo.safecenter.LocalBlackProvider/localblack");
			// No filter here, so rows of every type are included, even those the two methods above
			// leave out.
			Cursor cursor = resolver.query(uri, new String[] { "realnumber" },
					null,null, null);
			while (cursor.moveToNext()) {
				localBlackPerson.add(cursor.getString(0));
				Log.i("msg", "cursor.getString(0)="+cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localBlackPerson;
	}

	/**
	 * 通过查询白名单API获取所有的白名单列表
	 */
	public static List<String> getWhitePersons(Context context) {
		List<String> whitePerson = new ArrayList<String>();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri
					.parse("content://com.lenovo.safecenter.WhitePersonProvider/whiteperson");
			Cursor cursor = resolver.query(uri, new String[] { "realnumber" },
					null, null, null);
			while (cursor.moveToNext()) {
				whitePerson.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return whitePerson;
	}
	/**
	 * 通过查询白名单API获取所有的白名单列表
	 * 
	 * @return List
	 */
	public static List<String> getWhitePersonsLegacy(Context context) {
		List<String> whitePerson = new ArrayList<String>();
		try {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = Uri
					.parse("content://com.lenovo.safecenter.whiteperson/whiteperson");
			// The query matches getWhitePersons but goes to a different provider authority, and
			// the two results are never merged.
			Cursor cursor = resolver.query(uri, new String[] { "realnumber" },
					null, null, null);
			while (cursor.moveToNext()) {
				whitePerson.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return whitePerson;
	}
	
	/*
	 * SafeListUtils方法说明：添加骚扰日志列表
	 */
	public static void addHarassLog(Context context, String number, long datetime,
			int fromtype) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri
				.parse("content://com.lenovo.safecenter.HarassProvider/safe_log_harass");
		ContentValues values = new ContentValues();
		values.put("number", number);
		// The time is stored as the decimal string of the given long.
		values.put("time", String.valueOf(datetime));
		values.put("type", "1"); // the log of calls
		Log.e("tester*****","SafeCenter-------------AddPhoneLog()-----------fromtype::"+fromtype);
		// A fromtype of 5 or less is stored unchanged and 99 is kept as is. Any other value above
		// 5 is replaced by 6 plus the system setting intercall_mode_type, or 6 if that setting is
		// absent. For example, fromtype 7 with the setting at 2 stores 8.
		if(fromtype>5)
		{
			if(fromtype==99)
			{
				values.put("fromtype", 99);
			}
			else
			{
				values.put("fromtype", 6+Settings.System.getInt(context.getContentResolver(), "intercall_mode_type", 0));
			}
		}
		else
		{
			values.put("fromtype", fromtype);
		}
		// Unlike the list readers, this method catches nothing, so failures from the insert reach
		// the caller.
		resolver.insert(uri, values);
		//增加拦截计数统计
		incrementHarassCount(context, 1);
		// The call count is read back after the increment, so it equals 1 only for the first
		// logged call. The alert event is posted then only if no SMS has been counted yet, and
		// this method never posts it again.
		if(getHarassCount(context, 1)==1)
		{
			if(getHarassCount(context, 0)==0)
			{
				Event event = new Event(context,
						Event.EventType.SHOW_HARSS_FIRST_ALERT);
				EventBus.getDefault().post(event);
			}
		}
	}
	
	/**
	 * 增加拦截骚扰信息的计数
	 * @param context
	 * @param action   0--mms
	 *                   1--phone
	 */
	public static void incrementHarassCount(Context context,int action) {
		SharedPreferences mDefaultPreference = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mDefaultPreference.edit();
		// An action other than 0 or 1 changes nothing. Otherwise the matching counter is read,
		// raised by one and committed at once.
		int count = 0;
		if(action==0){
			count=mDefaultPreference.getInt("total_harass_sms", 0)+1;
			editor.putInt("total_harass_sms", count).commit();
		} else if(action==1){
			count=mDefaultPreference.getInt("total_harass_call", 0)+1;
			editor.putInt("total_harass_call", count).commit();
		}
	}
	/**
	 * 获取拦截骚扰信息的计数
	 * @param context
	 * @param action   0--mms
	 *                   1--phone
	 */
	public static int getHarassCount(Context context,int action) {
		int result=0;
		SharedPreferences defaultPreference = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Any other action returns 0.
		if(action==0){
			result=defaultPreference.getInt("total_harass_sms",0);
		} else if(action==1){
			result=defaultPreference.getInt("total_harass_call" ,0);
		}
		return result;
	}
	public static List<String> ignoredPackages = null;
	/**
	 * Linear scan by package name; a null list is treated as containing nothing.
	 */
	private static boolean containsPackage(List<AppItem> lockedPackages,String packageName) {
		if (lockedPackages != null) {
			for (AppItem packageInfo : lockedPackages) {
				if (packageInfo.packageName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 获取可选应用列表
	 * 
	 * @param preLockedPackages
	 *            已选应用列表
	 * @return
	 */
	public static List<AppItem> getSelectableApps(
			Context context, List<AppItem> preLockedPackages) {
		PackageManager pm = context.getPackageManager();

		// The ignore list is built only while the static is null and is then kept for the life of
		// the process. Launchers, wallpaper apps or input methods installed later are therefore
		// not added.
		if (null == ignoredPackages) {
			ignoredPackages = new ArrayList<String>();
			// 过滤自身
			ignoredPackages.add("com.lenovo.safecenter");
			// 不需要上锁的应用
			ignoredPackages.add("com.android.stk");
			ignoredPackages.add("com.android.stk2");
			ignoredPackages.add("com.android.camera");
			ignoredPackages.add("com.android.clock");
			ignoredPackages.add("com.android.providers.downloads.ui");
			ignoredPackages.add("com.android.settings");
			ignoredPackages.add("com.lenovomobile.deskclock");
			ignoredPackages.add("com.android.deskclock");
			ignoredPackages.add("com.android.mms");
			ignoredPackages.add("com.lenovo.safe.powercenter");

			// 获取系统中所有的launcher的包名，加入到列表中
			PackageManager packageManager = context.getPackageManager();
			// Every package that answers the home intent is ignored, so launchers never show up as
			// selectable.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> resolveInfos = packageManager
					.queryIntentActivities(mainIntent, 0);
			for (int i = 0; i < resolveInfos.size(); i++) {
				ignoredPackages
						.add(resolveInfos.get(i).activityInfo.packageName);
			}
			// 壁纸应用
			List<ApplicationInfo> appInfos = packageManager
					.getInstalledApplications(0);
			for (int i = 0; i < appInfos.size(); i++) {
				String pkgname = appInfos.get(i).packageName;
				// Runs for every installed app, and each package that lacks the permission costs a
				// getPackageInfo lookup.
				if (isWallpaperApp(packageManager, pkgname)) {
					ignoredPackages.add(pkgname);
				}
			}
			// 输入法应用
			List<String> iptPkgs = getInputMethodPackages(context);
			for (int i = 0; i < iptPkgs.size(); i++) {
				ignoredPackages.add(iptPkgs.get(i));
			}
		}

		// 去除已经选的（和以前为选中校对）
		List<String> themeList=new ArrayList<String>();	
		themeList.add("com.lenovo.launcher.theme");
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Candidates come from launcher-category activities, so one package can appear several
		// times in this list.
		List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
		List<AppItem> apps = new ArrayList<AppItem>(list.size());
		for (ResolveInfo reInfo : list) {
			boolean flag=false;
			AppItem info = new AppItem();
			info.packageName = reInfo.activityInfo.packageName;
			try {
				info.appInfo = pm.getApplicationInfo(info.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Filters apply in order: ignore list, already-picked apps, then the theme list. A
			// skipped entry contributes no label.
			if (ignoredPackages.contains(info.packageName))
				continue;
			// 已选的，过滤
			if (containsPackage(preLockedPackages, info.packageName))
				continue;
			// 主题，过滤
			 if(AppInfoHelper.listContains(themeList, info.packageName))
			 continue;
			 

			// 同一包名的多个入口合并名称
			for(AppItem ainfo:apps){
			if(ainfo.packageName.equals(info.packageName)){
				flag = true;
				ainfo.appName =ainfo.appName+", "+ reInfo.loadLabel(pm).toString();
				}
			}
			if (!flag) {
				
				info.appName = reInfo.loadLabel(pm).toString();
				info.icon = reInfo.loadIcon(pm);
				// The uid comes from the ApplicationInfo fetched above, and size is left at 0.
				info.uid = info.appInfo.uid;
				info.size = 0;
				apps.add(info);
			}
		}

		return apps;
	}
	// 检测应用是否是壁纸应用
	private static boolean isWallpaperApp(PackageManager pm, String pkgname) {
		// A package that has been granted BIND_WALLPAPER counts as a wallpaper app straight away.
		if (PackageManager.PERMISSION_GRANTED != pm
				.checkPermission(android.Manifest.permission.BIND_WALLPAPER,
						pkgname)) {
			try {
				PackageInfo pi = pm.getPackageInfo(pkgname,
						PackageManager.GET_SERVICES);
				// Otherwise, system apps and updated system apps are never treated as wallpaper
				// apps.
				if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
						|| (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					return false;
				}

				if (null == pi.services)
					return false;
				// A non-system app counts if any of its services requires BIND_WALLPAPER, as
				// wallpaper services declare. Services with no permission are skipped.
				for (ServiceInfo si : pi.services) {
					if (null == si.permission)
						continue;
					if (si.permission.equals(android.Manifest.permission.BIND_WALLPAPER))
						return true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// An unknown package also ends here, so the result is false.
			return false;
		} else
			return true;
	}
	// 获取所有输入法应用pkgname
	private static List<String> getInputMethodPackages(Context context) {
		List<String> inputPkgs = new ArrayList<String>();
		InputMethodManager im = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// One entry is added per input method, so a package with several input methods appears
		// more than once; contains checks on the ignore list still work.
		List<InputMethodInfo> imi = im.getInputMethodList();
		for (InputMethodInfo info : imi) {
			inputPkgs.add(info.getPackageName());
		}
		return inputPkgs;
	}
}
