/*
 * Maps numeric permission ids and type names such as "readmessage" to labels, Android permission
 * strings, numeric codes and groups, and keeps the local appnameNew table of per-app, per-type
 * permission rows in step with the package manager. Suggestions come from a permissions content
 * provider queried by package name: queryAppPermissions and getAppPermissionConfig turn its string
 * columns into 1/0 values, and getLocationSuggest folds three location columns into one.
 * initAppPermissions inserts a row only for types not yet stored and, for trusted packages, clears
 * selected through the map that loadTrustedList builds. updateAppPermissions upserts rows with the
 * provider's suggestion. Rows are inserted or updated only when the package manager reports the
 * matching permission as granted.
 */
package com.lenovo.safecenter.permission;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.lenovo.safecenter.util.AppItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.lenovo.safecenter.R;

public final class AppPermissionUtil {

	// callphone
	public static final String outgoingTypes[] = {"call_phone", "sendmessage", "sendmms"};
		
	// wireless
	public static final String wirelessTypes[] = {"3g", "wifi", "bluetooth"};
	
	// privacy
	public static final String privacyTypes[] = {"rcontact", "rcall_logs", "readmessage",
		"readmms", "calendar", "history", "location", "camera", "record", "wcontact",
		"wcall_logs", "writemessage"};
	

	
	/**
	 * Ids 5 and 48 both give "location". An id with no case, for example 10, returns the empty
	 * string rather than null. No id maps to "sendmms".
	 */
	public static String getAppTypeByPid(int pid) {
		switch (pid) {
		case 1:
			return "readmessage";
		case 2:
			return "rcall_logs";
		case 3:
			return "rcontact";
		case 4:
			return "calendar";
		case 5:
		case 48:
			return "location";
		case 6:
			return "record";
		case 7:
			return "camera";
		case 8:
			return "call_phone";
		case 9:
			return "history";
		case 11:
			return "sendmessage";
		case 16:
			return "wifi";
		case 17:
			return "3g";
		case 44:
			return "writemessage";
		case 45:
			return "wcontact";
		case 51:
			return "bluetooth";
		case 52:
			return "wcall_logs";
		case 54:
			return "readmms";
		}
		return "";
	}
	
	/**
	 * Each branch calls equals on apptype, so apptype must be non-null. "calendar", "history" and
	 * any unknown name match no branch and return null.
	 */
	public static String getAppTypeLabel(Context context, String apptype)
	{
		return (apptype.equals("readmessage") ? context.getString(R.string.readMessageType) : 
			(apptype.equals("readmms") ? context.getString(R.string.readMmsPermission) : 
				(apptype.equals("rcontact") ? context.getString(R.string.readContactType) : 
					(apptype.equals("rcall_logs") ? context.getString(R.string.readCallLogsType) : 
						(apptype.equals("location") ? context.getString(R.string.locationPermission) : 
							(apptype.equals("record") ? context.getString(R.string.recordPermission) : 
								(apptype.equals("camera") ? context.getString(R.string.cameraPermission) : 
									(apptype.equals("sendmessage") ? context.getString(R.string.sendMessagePermission) : 
										(apptype.equals("call_phone") ? context.getString(R.string.callPhonePermission) : 
											(apptype.equals("sendmms") ? context.getString(R.string.sendMmsPermission) : 
												(apptype.equals("3g") ? context.getString(R.string.open3gPermission) :
													(apptype.equals("wifi") ? context.getString(R.string.openWifiPermission) :
														(apptype.equals("bluetooth") ? context.getString(R.string.openBluetoothPermission) :
															(apptype.equals("wcontact") ? context.getString(R.string.writeContactType) :
																(apptype.equals("wcall_logs") ? context.getString(R.string.writeCallLogsType) :
																	(apptype.equals("writemessage") ? context.getString(R.string.writeMessageType) :null))))))))))))))));
	}
	
	/**
	 * Several ids share one permission: 1 and 54 give READ_SMS, 2 and 3 give READ_CONTACTS, and 45
	 * and 52 give WRITE_CONTACTS. Ids 16, 17 and 51, which getAppTypeByPid knows as wifi, 3g and
	 * bluetooth, have no case here and return null.
	 */
	public static String getPermissionByPid(int pid) {
		switch (pid) {
		case 1:
		case 54:
			return "android.permission.READ_SMS";
		case 2:
		case 3:
			return "android.permission.READ_CONTACTS";
		case 4:
			return "android.permission.READ_CALENDAR";
		case 5:
		case 48:
			return "android.permission.ACCESS_COARSE_LOCATION";
		case 6:
			return "android.permission.RECORD_AUDIO";
		case 7:
			return "android.permission.CAMERA";
		case 8:
			return "android.permission.CALL_PHONE";
		case 9:
			return "com.android.browser.permission.READ_HISTORY_BOOKMARKS";
		case 11:
			return "android.permission.SEND_SMS";
		case 44:
			return "android.permission.WRITE_SMS";
		case 45:
			return "android.permission.WRITE_CONTACTS";
		case 52:
			return "android.permission.WRITE_CONTACTS";
		}
		return null;
	}
	
	/**
	 * Covers exactly the ids that getAppTypeByPid covers and returns "" for any other id. Id 52
	 * reuses the writeCallLogsType string that getAppTypeLabel returns for "wcall_logs".
	 */
	public static String getPidDescription(Context context, int pid) {
		String des = "";
		switch (pid) {
		case 1:
			des = context.getString(R.string.readMessagePermission);
			break;
		case 2:
			des = context.getString(R.string.readCallLogsPermission);
			break;
		case 3:
			des = context.getString(R.string.readContactPermission);
			break;
		case 4:
			des = context.getString(R.string.readCalendarPermission);
			break;
		case 5:
		case 48:
			des = context.getString(R.string.locationPermission);
			break;
		case 6:
			des = context.getString(R.string.recordPermission);
			break;
		case 7:
			des = context.getString(R.string.cameraPermission);
			break;
		case 8:
			des = context.getString(R.string.callPhonePermission);
			break;
		case 9:
			des = context.getString(R.string.readHistoryPermission);
			break;
		case 11:
			des = context.getString(R.string.sendMessagePermission);
			break;
		case 16:
			des = context.getString(R.string.openWifiPermission);
			break;
		case 17:
			des = context.getString(R.string.open3gPermission);
			break;
		case 44:
			des = context.getString(R.string.writeMessagePermission);
			break;
		case 45:
			des = context.getString(R.string.writeContactPermission);
			break;
		case 51:
			des = context.getString(R.string.openBluetoothPermission);
			break;
		case 52:
			des = context.getString(R.string.writeCallLogsType);
			break;
		case 54:
			des = context.getString(R.string.readMmsPermission);
			break;
		default:
			break;
		}
		return des;
	}

    /**
     * The code is the position of the name in outgoingTypes, then wirelessTypes, then privacyTypes
     * read as one list. For example, "camera" is privacyTypes[7], so its code is 6 + 7 = 13.
     * Unknown names give -1.
     */
    public static int getAppTypeCode(String appType) {
        return (appType.equals("rcontact") ? 6 : 
                (appType.equals("rcall_logs") ? 7 : 
                (appType.equals("readmessage") ? 8 : 
                (appType.equals("readmms") ? 9 :
                (appType.equals("calendar") ? 10 :
                (appType.equals("history") ? 11 :
                (appType.equals("location") ? 12 :
                (appType.equals("camera") ? 13 :
                (appType.equals("record") ? 14 :
                (appType.equals("wcontact")?15:
                (appType.equals("wcall_logs")?16:
                (appType.equals("writemessage")?17:
                (appType.equals("call_phone") ? 0 : 
                (appType.equals("sendmessage") ? 1 : 
                (appType.equals("sendmms") ? 2 : 
                (appType.equals("3g") ? 3 :
                (appType.equals("wifi") ? 4 :
                (appType.equals("bluetooth") ? 5 : -1))))))))))))))))));
    }

	/**
	 * 判断该包名的应用是否已有某项权限
	 */
	public static boolean hasPermission(Context context, String pkgname, int pid) {
		PackageManager pm = context.getPackageManager();
        // The pid first passes through getPermissionByPid, so pid 2 (call logs) and pid 3
        // (contacts) both test READ_CONTACTS.
        if (pm.checkPermission(getPermissionByPid(pid), pkgname) == PackageManager.PERMISSION_GRANTED) {
        	return true;
        } else {
        	return false;
        }
	}
	
	public static HashMap<String, Integer> queryAppPermissions(ContentResolver resolver, String pkgname) {
		// Every key starts at -1, meaning no suggestion. A package with no provider row, or a
		// failed query, therefore returns all -1. Only these fifteen keys exist: "calendar",
		// "history" and "readmms" are absent, so get returns null for them.
		HashMap<String, Integer> appPermissions = new HashMap<String, Integer>();
		appPermissions.put("rcontact", -1);
		appPermissions.put("rcall_logs", -1);
		appPermissions.put("readmessage", -1);
		appPermissions.put("wcontact", -1);
		appPermissions.put("wcall_logs", -1);
		appPermissions.put("writemessage", -1);		
		appPermissions.put("location", -1);
		appPermissions.put("camera", -1);
		appPermissions.put("record", -1);
		appPermissions.put("sendmessage", -1);
		appPermissions.put("call_phone", -1);
		appPermissions.put("sendmms", -1);
		appPermissions.put("3g", -1);
		appPermissions.put("wifi", -1);
		appPermissions.put("bluetooth", -1);
		
		Uri quri;
		Cursor cursor = null;
		try {
			quri = Uri
					.parse("content://com.lenovo.providers.querypermissions/pkgname/" + pkgname);
			// A null cursor makes moveToFirst throw. The catch below handles that and the defaults
			// come back unchanged.
			cursor = resolver.query(quri, null, null, null, null);
			// Only the first row is read. Each column is a string parsed to an int, and anything
			// other than 1 becomes 0, so "2" gives 0. If a parse throws partway through, keys
			// already written keep their values and later keys stay -1.
			if (cursor.moveToFirst()) {
				appPermissions.put("rcontact", Integer.valueOf(cursor.getString(cursor.getColumnIndex("rcontact"))) == 1 ? 1 : 0);
				// Call logs read the rcontact column, so "rcall_logs" always equals "rcontact".
				// Likewise "wcall_logs" reads the wcontact column.
				appPermissions.put("rcall_logs", Integer.valueOf(cursor.getString(cursor.getColumnIndex("rcontact"))) == 1 ? 1 : 0);
				appPermissions.put("readmessage", Integer.valueOf(cursor.getString(cursor.getColumnIndex("rsms"))) == 1 ? 1 : 0);
				appPermissions.put("wcontact", Integer.valueOf(cursor.getString(cursor.getColumnIndex("wcontact"))) == 1 ? 1 : 0);
				appPermissions.put("wcall_logs", Integer.valueOf(cursor.getString(cursor.getColumnIndex("wcontact"))) == 1 ? 1 : 0);
				appPermissions.put("writemessage", Integer.valueOf(cursor.getString(cursor.getColumnIndex("wsms"))) == 1 ? 1 : 0);
				appPermissions.put("location", getLocationSuggest(cursor));
				appPermissions.put("camera", Integer.valueOf(cursor.getString(cursor.getColumnIndex("camera"))) == 1 ? 1 : 0);
				appPermissions.put("record", Integer.valueOf(cursor.getString(cursor.getColumnIndex("record"))) == 1 ? 1 : 0);
				// Unlike the other columns, this value is stored raw, so 0, 1, 2 or any other
				// number passes through unchanged apart from the -1 case.
				int outgoingsms =  Integer.valueOf(cursor.getString(cursor.getColumnIndex("sendmessage")));
				if (outgoingsms == -1) //没有获得建议时，默认为2
					appPermissions.put("sendmessage", 2);
				else appPermissions.put("sendmessage", outgoingsms);
				// "sendmms", "3g", "wifi" and "bluetooth" are never read from the cursor, so they
				// always stay -1.
				appPermissions.put("call_phone", Integer.valueOf(cursor.getString(cursor.getColumnIndex("call_phone"))) == 1 ? 1 : 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return appPermissions;
	}
	public static int getAppPermissionConfig(ContentResolver resolver, String pkgname, String apptype)
	{
		// Maps the app type to a provider column name. "readmessage" and "readmms" share rsms,
		// "rcall_logs" reads rcontact, and both write types for contacts and call logs read
		// wcontact. Types 3g, wifi, bluetooth and sendmms leave type null.
		String type = null;		
		if (apptype.equals("readmessage")||apptype.equals("readmms"))
			type = "rsms";
		else if (apptype.equals("rcontact"))
			type = "rcontact";
		else if (apptype.equals("writemessage"))
			type = "wsms";
		else if (apptype.equals("rcall_logs"))
			type = "rcontact";
		else if (apptype.equals("wcontact")|| apptype.equals("wcall_logs"))
			type = "wcontact";
		else if (apptype.equals("calendar"))
			type = "rcalendar";		
		else if (apptype.equals("history"))
			type = "rhistroy";
		else if (apptype.equals("location"))
			type = "location";
		else if (apptype.equals("record"))
			type = "record";
		else if (apptype.equals("camera"))
			type = "camera";
		else if (apptype.equals("sendmessage"))
			type = "sendmessage";
		else if (apptype.equals("call_phone"))
			type = "call_phone";
	
		// 先判断有没有在安全中心已有策略
		// 如果安全中心有，使用安全中心的
		// 如果没有，默认允许，除了短信除外
		Uri quri;
		Cursor cursor = null;		
		int suggest = -1;
		try {
			Log.d("PermDebug","pkgname="+pkgname+",apptype="+apptype+",type="+type);
			quri = Uri.parse("content://com.lenovo.providers.querypermissions/pkgname/" + pkgname);
			cursor = resolver.query(quri, null, null, null, null);
			// With a row present, every type including sendmessage is reduced to 1 or 0. This
			// differs from queryAppPermissions, which keeps the raw sendmessage value.
			if (cursor.moveToFirst()) {
				if (type.equals("location"))
					suggest = getLocationSuggest(cursor);
				else
				{
					int tmp =  Integer.valueOf(cursor.getString(cursor.getColumnIndex(type)));
					Log.d("PermDebug","suggest="+tmp);
					if (tmp == 1)
						suggest = 1;
					else suggest = 0;
				}
			} else {
				// With no row, sendmessage defaults to 2 and every other type to 1. A null type
				// throws here and ends in the catch with -1.
				if (type.equals("sendmessage")) {
					suggest = 2;
				} else {
					suggest = 1;
				}
			}
			Log.d("PermDebug","pkgname="+pkgname+",apptype="+apptype+",type="+type+", app.suggest="+suggest);
		} catch (Exception e) {
			e.printStackTrace();
			suggest = -1;
			Log.d("PermDebug","getAppPermissionConfigurs(ContentResolver resolver, String pkgname, String apptype) error.....");
			// The catch gives the same defaults as an empty result, so a failed query reads like
			// an unconfigured app. Example: "camera" with a throwing provider gives 1, while
			// "wifi" (type null) gives -1.
			if (type == null) {
				suggest = -1;
			} else if (type.equals("sendmessage")) {
				suggest = 2;
			} else {
				suggest = 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return suggest;
	}
	
	/**
	 * Returns 1 if any of the three columns is 1. For example, "0", "1", "0" gives 1. A parse
	 * failure propagates to the caller's catch.
	 */
	private static int getLocationSuggest(Cursor cursor) {
		int suggestClocation = Integer.valueOf(cursor.getString(cursor.getColumnIndex("clocation")));
		int suggestFlocation = Integer.valueOf(cursor.getString(cursor.getColumnIndex("flocation")));
		int suggestElocation = Integer.valueOf(cursor.getString(cursor.getColumnIndex("elocation")));
		return  ((suggestClocation == 1 || suggestFlocation == 1 || suggestElocation == 1) ? 1 : 0);		
	}
	
	/**
	 * True only when the provider returns at least one row. A null cursor or any exception leaves
	 * the result false.
	 */
	public static boolean isPackageConfigured(ContentResolver resolver, String pkgname) {
		boolean exit = false;
		Uri uri;
		Cursor cursor = null;
		try {
			uri = Uri.parse("content://com.lenovo.providers.querypermissions/pkgname/" + pkgname);
			cursor = resolver.query(uri, null, null, null, null);
			if (cursor.getCount() > 0) {
				exit = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return exit;
	}
	
	/**
	 * Calls insertAppPermission once per (permission, type) pair. Several permissions feed one
	 * type: READ_SMS and RECEIVE_SMS feed readmessage, three permissions feed location, and
	 * CALL_PHONE and CALL_PRIVILEGED feed call_phone. Because insertion is skipped when a row for
	 * that uid and type already exists, the first granted permission in this order fills the
	 * pername column. The integer argument is the default selected value, which is ignored for
	 * white-listed apps.
	 */
	public static void initAppPermissions(PackageManager pm, SQLiteDatabase db, List<String> whiteApps, ApplicationInfo appinfo, HashMap<String, Integer> trustedAndPackagenameList) {
		String pkgname = appinfo.packageName;
		boolean isWhiteApp = whiteApps.contains(pkgname);
		insertAppPermission(pm, db, appinfo, "android.permission.READ_SMS", "readmessage", isWhiteApp, 0, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.READ_SMS", "readmms", isWhiteApp, 0, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.RECEIVE_SMS", "readmessage", isWhiteApp, 0, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.WRITE_SMS", "writemessage", isWhiteApp, 0, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.READ_CONTACTS", "rcontact", isWhiteApp, 0, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.READ_CONTACTS", "rcall_logs", isWhiteApp, 0, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.WRITE_CONTACTS", "wcontact", isWhiteApp, 0, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.WRITE_CONTACTS", "wcall_logs", isWhiteApp, 0, trustedAndPackagenameList);
		
		// Packages with this prefix get no location pass at all, so existing location rows for
		// them are neither inserted, reset nor deleted.
		if (!pkgname.startsWith("com.sina.weibo")) {
			insertAppPermission(pm, db, appinfo, "android.permission.ACCESS_COARSE_LOCATION", "location", isWhiteApp, 0, trustedAndPackagenameList);
			insertAppPermission(pm, db, appinfo, "android.permission.ACCESS_FINE_LOCATION", "location", isWhiteApp, 0, trustedAndPackagenameList);
			insertAppPermission(pm, db, appinfo, "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS", "location", isWhiteApp, 0, trustedAndPackagenameList);
		}
		
		insertAppPermission(pm, db, appinfo, "android.permission.RECORD_AUDIO", "record", isWhiteApp, 0, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.CAMERA", "camera", isWhiteApp, 0, trustedAndPackagenameList);	
		
		// sendmessage and sendmms both depend on SEND_SMS but start with different selected
		// values: 2 and 1.
		insertAppPermission(pm, db, appinfo, "android.permission.SEND_SMS", "sendmessage", isWhiteApp, 2, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.CALL_PHONE", "call_phone", isWhiteApp, 0, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.CALL_PRIVILEGED", "call_phone", isWhiteApp, 0, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.SEND_SMS", "sendmms", isWhiteApp, 1, trustedAndPackagenameList);	
		
		// The three wireless types default to selected 2. When their permission is missing,
		// insertAppPermission deletes their rows.
		insertAppPermission(pm, db, appinfo, "android.permission.CHANGE_NETWORK_STATE", "3g", isWhiteApp, 2, trustedAndPackagenameList);	
		insertAppPermission(pm, db, appinfo, "android.permission.CHANGE_WIFI_STATE", "wifi", isWhiteApp, 2, trustedAndPackagenameList);
		insertAppPermission(pm, db, appinfo, "android.permission.BLUETOOTH_ADMIN", "bluetooth", isWhiteApp, 2, trustedAndPackagenameList);
	}
	
	public static void updateAppPermissions(PackageManager pm, SQLiteDatabase db, ContentResolver resolver, ApplicationInfo appinfo, Map<String, AppItem> permMap) {
		String pkgname = appinfo.packageName;
		// The suggestions are read once here and reused for every type below.
		HashMap<String, Integer> appStrategys = queryAppPermissions(resolver, pkgname);
		AppItem app = new AppItem();
		app.uid = appinfo.uid;
		app.packageName = pkgname;
		app.appName = pm.getApplicationLabel(appinfo).toString();
		
		//使用permMap中的某一项进行判断是不是可信应用
		Set<String> keySet = permMap.keySet();
		// The trust flag comes from the first entry the key set yields, so every entry in permMap
		// is expected to carry the same installTime. An empty map leaves it 0, untrusted.
		int installTime = 0;
		if (keySet.size() > 0) {
			Iterator<String> i = keySet.iterator();
			String key = i.next();
			AppItem appItem = permMap.get(key);
			installTime = appItem.installTime;
			Log.d("test", "getTrust: " + installTime);
		}
		// installTime doubles as the trusted flag. updateAppItemPermission writes it to the
		// trusted column and forces selected to 0 when it is 1.
		app.installTime = installTime;

		// readmessage	
		int selected = permMap.get("readmessage") == null ? 0 : permMap.get("readmessage").size;
		// Unboxing is safe for these keys because queryAppPermissions always puts them. A key it
		// never puts would unbox null and throw.
		int suggested = appStrategys.get("readmessage");
		updateAppItemPermission(pm, db, "android.permission.READ_SMS", "readmessage", app, selected, suggested);
		updateAppItemPermission(pm, db, "android.permission.RECEIVE_SMS", "readmessage", app, selected, suggested);
		
		// readmms
		selected = permMap.get("readmms") == null ? 0 : permMap.get("readmms").size;
		// readmms keeps the readmessage suggestion, and the suggestion map holds no readmms key.
		updateAppItemPermission(pm, db, "android.permission.READ_SMS", "readmms", app, selected, suggested);
		
		// writemessage
		suggested = appStrategys.get("writemessage");
		// The write types take selected 0 regardless of permMap. Only their suggestion comes from
		// the provider.
		updateAppItemPermission(pm, db, "android.permission.WRITE_SMS", "writemessage", app, 0, suggested);		
		
		// rcontact
		selected = permMap.get("rcontact") == null ? 0 : permMap.get("rcontact").size;
		suggested = appStrategys.get("rcontact");
		updateAppItemPermission(pm, db, "android.permission.READ_CONTACTS", "rcontact", app, selected, suggested);
		
		// rcall_logs
		selected = permMap.get("rcall_logs") == null ? 0 : permMap.get("rcall_logs").size;
		// rcall_logs reuses the rcontact suggestion still held in suggested.
		updateAppItemPermission(pm, db, "android.permission.READ_CONTACTS", "rcall_logs", app, selected, suggested);
		
		// wcontact, wcall_logs
		suggested = appStrategys.get("wcontact");
		updateAppItemPermission(pm, db, "android.permission.WRITE_CONTACTS", "wcontact", app, 0, suggested);		
		updateAppItemPermission(pm, db, "android.permission.WRITE_CONTACTS", "wcall_logs", app, 0, suggested);		
		
		// location
		if (!pkgname.startsWith("com.sina.weibo")) {
			selected = permMap.get("location") == null ? 0 : permMap.get("location").size;
			suggested = appStrategys.get("location");
			// All three location permissions write to the same packagename and apptype row, so the
			// last granted one decides the pername column.
			updateAppItemPermission(pm, db, "android.permission.ACCESS_COARSE_LOCATION", "location", app, selected, suggested);
			updateAppItemPermission(pm, db, "android.permission.ACCESS_FINE_LOCATION", "location", app, selected, suggested);
			updateAppItemPermission(pm, db, "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS", "location", app, selected, suggested);
		}
		// 录音，拍照
		selected = permMap.get("record") == null ? 0 : permMap.get("record").size;			
		suggested = appStrategys.get("record");
		updateAppItemPermission(pm, db, "android.permission.RECORD_AUDIO", "record", app, selected, suggested);
		
		selected = permMap.get("camera") == null ? 0 : permMap.get("camera").size;			
		suggested = appStrategys.get("camera");
		updateAppItemPermission(pm, db, "android.permission.CAMERA", "camera", app, selected, suggested);
		
		//sendmessage
		selected = permMap.get("sendmessage") == null ? 0 : permMap.get("sendmessage").size;			
		suggested = appStrategys.get("sendmessage");
		updateAppItemPermission(pm, db, "android.permission.SEND_SMS", "sendmessage", app, selected, suggested);
		// sendmms is written with selected 1 and the sendmessage suggestion.
		updateAppItemPermission(pm, db, "android.permission.SEND_SMS", "sendmms", app, 1, suggested);	
		
		//call
		selected = permMap.get("call_phone") == null ? 0 : permMap.get("call_phone").size;			
		suggested = appStrategys.get("call_phone");
		// Only CALL_PHONE is checked here. An app holding only CALL_PRIVILEGED gets a row from
		// initAppPermissions but no update here.
		updateAppItemPermission(pm, db, "android.permission.CALL_PHONE", "call_phone", app, selected, suggested);	
		
		//3g,wifi,bluetooth		
		updateAppItemPermission(pm, db, "android.permission.CHANGE_NETWORK_STATE", "3g", app, 2, -1);	
		updateAppItemPermission(pm, db, "android.permission.CHANGE_WIFI_STATE", "wifi", app, 2, -1);
		updateAppItemPermission(pm, db, "android.permission.BLUETOOTH_ADMIN", "bluetooth", app, 2, -1);
	}

	/**
	 * AppItem fields stand in for columns: label becomes apptype, path becomes pername,
	 * installTime becomes trusted, size becomes selected, and state becomes isupload. A
	 * white-listed app is stored as trusted 1 with selected 0, so for example its SEND_SMS row
	 * gets 0 instead of 2.
	 */
	private static void insertAppPermission(PackageManager pm, SQLiteDatabase db, ApplicationInfo appinfo,
			String permName, String typeName, boolean isWhiteApp, int selected, HashMap<String, Integer> trustAppList)
	{
		String pkgname = appinfo.packageName;
		String name = pm.getApplicationLabel(appinfo).toString();
		int uid = appinfo.uid;
		Log.d("AppDatabaseUtil","initAllAppPermissionToDB name="+name+",permName="+permName+",typeName="+typeName);
		if (pm.checkPermission(permName, pkgname) == PackageManager.PERMISSION_GRANTED)
		{
			Log.d("AppDatabaseUtil","has "+permName+" permission");
			// The lookup is keyed by uid and type, while updates elsewhere match packagename. Two
			// packages sharing a uid therefore find each other's row, and the second package gets
			// no insert.
			Cursor cursor = db.rawQuery("select * from appnameNew where uid=? and apptype=?",
					new String[] { Integer.toString(uid), typeName });
			if (cursor.getCount() == 0) {
				AppItem app = new AppItem();
				app.packageName = pkgname;
				app.uid = uid;
				app.appName = name;
				app.label = typeName;
				app.path = permName;
				if (isWhiteApp) {
					app.installTime = 1;
					app.size = 0;
				} else {
					app.installTime = 0;
					app.size = selected;
				}

				ContentValues value = new ContentValues();
				value.put("uid", app.uid);
				value.put("name", app.appName);
				value.put("selected", app.size);
				value.put("packagename", app.packageName);
				value.put("apptype", app.label);
				value.put("pername", app.path);
				value.put("trusted", app.installTime);
				value.put("isupload", app.state);
				db.insert("appnameNew", "name", value);
				Log.d("PermDebug","initAllAppPermissionToDB insertApp pkgname="+pkgname+",trusted="+app.installTime);
			} else {
				// An existing row is never overwritten here. At most its selected value is cleared
				// for a trusted package.
				resetSelectedForTrusted(db, trustAppList, cursor, pkgname, typeName);
			}
			cursor.close();
		} else {	
			// 应用已没有该权限时，删除残留的记录
			if ("3g".equals(typeName) || "wifi".equals(typeName) || "bluetooth".equals(typeName) || "sendmessage".equals(typeName)) {
				Cursor cursor = db.rawQuery("select * from appnameNew where uid=? and apptype=?",
						new String[] { Integer.toString(uid), typeName });
				if (cursor != null && cursor.getCount() > 0) {
					Log.d("AppDatabaseUtil","fixBugSendsmsAndOpen3gWifiBlutooth uid="+uid + ",typeName=" + typeName);
					db.delete("appnameNew", "uid=? and apptype=?",
							new String[] { Integer.toString(uid), typeName });
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}	
	
	private static void updateAppItemPermission(PackageManager pm,
			SQLiteDatabase db, String perName, String appType,
			AppItem app, int selected, int suggest) {
		// Nothing is written or removed when the permission is not granted. app is shared across
		// calls, so path, label, priority and size are overwritten on each call.
		if (pm.checkPermission(perName, app.packageName) == PackageManager.PERMISSION_GRANTED) {
			app.path = perName;
			app.label = appType;
			app.priority = suggest;
			if (app.installTime == 1) {
				app.size = 0;
			} else {
				app.size = selected;
			}
			
			ContentValues value = new ContentValues();
			value.put("uid", app.uid);
			value.put("name", app.appName);
			value.put("selected", app.size);
			value.put("packagename", app.packageName);
			value.put("apptype", app.label);
			value.put("pername", app.path);
			value.put("trusted", app.installTime);
			value.put("suggest", app.priority);
			value.put("isupload", app.state);				
			// update returns the number of rows changed. Zero means no row exists for this package
			// and type, so the same values are inserted instead.
			long update = db.update("appnameNew", value, "packagename=? and apptype=?", new String[] {
					app.packageName, app.label });
			if (update <= 0) {
				db.insert("appnameNew", "name", value);
			}
		}
	}

	/**
	 * The first row seen for each package decides its entry. If a package's rows disagree on
	 * trusted, the result depends on the order the rows come back.
	 */
	public static HashMap<String, Integer> loadTrustedList(SQLiteDatabase db) {
		// 查询可信应用列表
		HashMap<String, Integer> trustedList = new HashMap<String, Integer>();
		Cursor cursor = db.rawQuery("select trusted, packagename from appnameNew", null);
		while (cursor.moveToNext()) {
			int trusted = cursor.getInt(0);
			String packagename = cursor.getString(1);
			if (!trustedList.containsKey(packagename)) {
				trustedList.put(packagename, trusted);
			}
		}
		cursor.close();
		return trustedList;
	}
	
	private static void resetSelectedForTrusted(SQLiteDatabase db, HashMap<String, Integer> trustAppList, Cursor cursor, String pkgname, String typeName)
	{
		// Runs only for packages whose map value is 1. The cursor comes straight from rawQuery and
		// sits before the first row, so moveToNext visits every row matching the uid and type.
		if ((cursor != null) && (trustAppList != null) && trustAppList.containsKey(pkgname)) {
			Integer trustApp = trustAppList.get(pkgname);
			if (trustApp == 1) {
				// 如果在可信应用中，把已有记录的selected都置为0
				while (cursor.moveToNext()) {
					int selected = cursor.getInt(cursor.getColumnIndex("selected"));
					if (selected != 0) {												
						ContentValues value = new ContentValues();
						value.put("selected", 0);
						value.put("trusted", 1);
						// The update is keyed by package and type, not uid. One nonzero selected
						// row among those scanned clears all rows for that package and type.
						db.update("appnameNew", value, "packagename=? and apptype=?",
								new String[] { pkgname, typeName });
					}
				}
			}
		}
	}
	
	/**
	 * For example, "readmms" gives 2, "sendmms" gives 0, and "calendar" gives 2. A name found in
	 * none of the arrays returns -1.
	 */
	public static int getAppTypeGroup(String appType)
	{
		if (containsString(outgoingTypes, appType)) {
			return 0;
		} else if (containsString(wirelessTypes, appType)) {
			return 1;
		} else if (containsString(privacyTypes, appType)) {
			return 2;
		}
		return -1;
	}
	/**
	 * used to determine whether the string exists in an array of strings
	 */
	private static boolean containsString(String strs[], String str) {
		for(String tmpstr : strs) {
			// Calling equals on the array element means a null str simply returns false.
			if (tmpstr.equals(str)) {
				return true;
			}
		}
		return false;
	}
	
	   /**
	    * Sorts in place by ascending category, not by trust fields, using an O(n²) exchange sort.
	    * Elements are swapped only when strictly greater, yet the order of equal categories is not
	    * kept. Example: categories [2a, 2b, 1] become [1, 2b, 2a].
	    */
	   public static void sortByTrust(List<AppItem> listItem) {
	        if (listItem.size() > 1)
	        {
	            for(int n=0;n<listItem.size();n++)
	            {
	                for(int m=n+1;m<listItem.size();m++)
	                {
	                    if(listItem.get(n).category > listItem.get(m).category)
	                    {
	                        AppItem item = listItem.get(n);
	                        listItem.set(n, listItem.get(m));
	                        listItem.set(m, item);
	                    }
	                }
	            }
	        }
	    }
}
