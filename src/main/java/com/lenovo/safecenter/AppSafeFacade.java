/*
 * Gives static access to the app-permission database helper, the app whitelist and the safe-mode
 * state checks. A caller must call getInstance with a Context first, because every other method
 * reads the static dbHelper and context it sets. Some app lists are filtered after loading:
 * "location" entries for whitelisted packages are removed, and "bluetooth" entries are removed
 * when the device lacks Bluetooth. countByType queries the database directly to give per-type
 * totals and selected counts. The log methods read and clear two tables, "safe_log" and
 * "safe_log_tariff".
 */
package com.lenovo.safecenter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.permission.AppPermissionUtil;
import com.lenovo.safecenter.util.AntiTapLog;
import com.lenovo.safecenter.util.AppCategory;
import com.lenovo.safecenter.util.AppInfoHelper;
import com.lenovo.safecenter.util.AppItem;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.SafeModeState;
import com.lenovo.safecenter.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final public class AppSafeFacade {
    public static AppSafeFacade instance = null;
    /**
     * Replaced on every getInstance call, so later calls use the most recently passed Context.
     */
    private static Context context = null;
    /**
     * Built only once, on the first getInstance call, so it keeps the Context passed that first
     * time.
     */
    private static AppDbHelper dbHelper = null;

    private AppSafeFacade() {
    }

    public static AppSafeFacade getInstance(Context context1) {
        context = context1;
        if(instance == null){
            instance = new AppSafeFacade();
            dbHelper = new AppDbHelper(context1);
        }
        return instance;
    }

    public static void saveApps(List<AppItem> apps){
        dbHelper.saveApps(apps);
    }

    /**
     * The list returned by the helper must support removal, because filtering happens in place
     * through the iterator.
     */
    public static List<AppItem> getApps(String type, boolean onlyselected){
    	List<AppItem> apps = dbHelper.getAppList(context, type, onlyselected);
    	Iterator<AppItem> it = apps.iterator();
    	while(it.hasNext()){
    		AppItem temp = it.next();
    		//白名单中的应用不显示 "location" 项
            if("location".equals(temp.label) && AppInstallChecker.isInList(AppInfoHelper.getWhiteList(), temp.packageName))
            {
                it.remove();
            }
    	}
        return apps;
    }

    public static boolean updateApp(AppItem app, String type){
        return dbHelper.updateApp(app, type);
    }

    public static boolean updateSelected(int selected, String packagename, String type){
        return dbHelper.updateSelected(selected, packagename, type);
    }

    /**
     * apps must actually be an ArrayList; any other List implementation makes the cast throw
     * ClassCastException.
     */
    public static int countSelected(List<AppItem> apps, int isselected){
        ArrayList<AppItem> list = (ArrayList<AppItem>) apps;
        return dbHelper.countSelected(list, isselected);
    }

    public static boolean updateUid(int uid, List<AppItem> apps){
        return dbHelper.updateUid(uid, apps);
    }

    public static String getLogText(String logtype) {
        // logtype must be a decimal integer string; anything else makes Integer.valueOf throw
        // NumberFormatException.
        return AppPermissionUtil.getPidDescription(context, Integer.valueOf(logtype));
    }

    public static boolean setTrust(String packagename, int trusted) {
        return dbHelper.setTrust(packagename, trusted);
    }

    public static List<AppCategory> getCategories() {
        return dbHelper.getCategories(context);
    }

    public static List<AntiTapLog> getLogs() {
        return dbHelper.getLogs();
    }

    public static void reset(){
        dbHelper.reset();
    }

    public static List<AntiTapLog> getTariffLogs(){
    	// 获取资费日志
        return dbHelper.getLogsByTable("safe_log_tariff");
    }

    public static void clearTariffLogs(){
    	// 清空资费日志
        dbHelper.clearLogs("safe_log_tariff");
    }

    public static void clearSafeLogs(){
        dbHelper.clearLogs("safe_log");
    }

    /**
     * Returns true only when the safe-mode state equals 2; log.type must not be null, since equals
     * is called on it.
     */
    public static boolean checkLog(AntiTapLog log) {
        boolean flag = false;
        String appType = log.type;
        // Types "0" and "1" also pass the log's extra and extraType to the state check; every
        // other type uses the plain check.
        if (appType.equals("0") || appType.equals("1")) {
            flag = (SafeModeState.getStateWithExtras(context, log.packageName, log.title, ToastUtils.format(log.content), log.extra, log.extraType) == 2);
        } else {
            int state = SafeModeState.getState(context, log.packageName, log.title, ToastUtils.format(log.content));
            flag = (state == 2);
        }
        return flag;
    }

    public static int countForbidden(List<AppItem> apps){
        // The same ArrayList-only cast as in countSelected applies here.
        ArrayList<AppItem> list = (ArrayList<AppItem>) apps;
        return dbHelper.countForbidden(context, list, true);
    }

    public static int getUid(String packagename) {
        return dbHelper.getUid(packagename);
    }

    public static int getState(String packagename) {
        return dbHelper.getState(packagename);
    }

    public static boolean hasPackage(String packagename) {
        return dbHelper.hasPackage(packagename);
    }

    /**
     * Returns one row per requested type: column 0 holds the untrusted app count and column 1
     * holds how many of those are selected. For example, ["location","sms"] yields a 2x2 array.
     */
    public static int[][] countByType(ArrayList<String> type)
    {
        int count[][] = new int[type.size()][2];
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        for (int i = 0, len = type.size(); i < len; ++i)
        {
        	String tmptype = type.get(i);
            // Grouping by uid gives one row per uid, so apps sharing a uid count once.
            Cursor cur = db.rawQuery("select * from appnameNew where apptype=? and trusted=0 group by uid", new String[] {(String)type.get(i)});
            int c = 0, f = 0;
            while(cur.moveToNext()){
            	
            	//location 类型不统计白名单中的应用，其他类型全部统计
            	if ("location".equals(tmptype))
            	{
            		String packagename = cur.getString(cur.getColumnIndex("packagename"));
            		// Only the total skips whitelisted packages; a whitelisted "location" row with
            		// selected=1 still adds to the selected column.
            		if (!isInWhiteList(packagename))
            			c ++;
            	}
            	else
            	{
            		c ++;
            	}
                
            	if(cur.getInt(cur.getColumnIndex("selected"))==1){
            		f++;
            	}
            }
            count[i][0] = c;
            count[i][1] = f;
            Log.d("test", i + ":" + type.get(i) + ",count:" + count[i][0] + ",forbid:" + count[i][1]);
            // Closed after each type, so at most one cursor is open at a time.
            cur.close();
        }
        return count;
    }
    
    public static void startSafeService(){
        Intent service = new Intent("com.lenovo.safecenter.services.SafeCenterService");
        // Setting the package makes the action resolve only to this app's own service.
        service.setPackage(context.getPackageName());
        context.startService(service);
    }

    private static boolean isInWhiteList(String packageName)
    {
        return AppInstallChecker.isInList(AppInfoHelper.getWhiteList(), packageName);
    }

    public static int getPermission(String packagename){
        return dbHelper.getPermission(packagename);
    }

    /**
     * Applies the same "location" filter as getApps, but checks the packageName argument rather
     * than each item's own package.
     */
    public static List<AppItem> getAppsByResolver(ContentResolver resolver, String packageName){
    	List<AppItem> apps = dbHelper.getAppsByResolver(resolver, packageName);
    	Iterator<AppItem> iterator = apps.iterator();
    	
    	while (iterator.hasNext())
    	{
    		// Each item is removed at most once, because an item labeled "location" cannot also
    		// match "bluetooth".
    		AppItem item = iterator.next();
    		
    		//白名单中的应用不显示 "location" 项
    		if("location".equals(item.label) && isInWhiteList(packageName))
    			iterator.remove();
    		
    		//不支持蓝牙时不显示 "bluetooth" 项
            if (item.label.equals("bluetooth") && !Const.isBluetoothSupported())
            	iterator.remove();
    	}
    	
    	return apps;
    }

    public static AntiTapLog getLog(String packagename){
        return dbHelper.getLog(packagename);
    }
    
    public static void refreshApps(List<AppItem> apps){
        dbHelper.refreshApps(apps);
    }
}
