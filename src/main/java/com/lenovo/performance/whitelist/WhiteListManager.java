/*
 * Keeps each package's protection state in the ApplicationsInfo table, where state 1 means
 * protected, and builds the app list shown to the user. The table is seeded once from installed
 * launcher apps. Later installs are added one at a time, and edits are written back through
 * updateStates. loadAppItems joins installed apps, launcher packages, stored states and the
 * WhiteLists lists into AppItem objects, which filterByFlag then splits and orders. Each database
 * method opens its own PerformanceDbHelper and closes it on its normal path. The three
 * ApplicationsInfo writers are synchronized on the manager instance, and a separate pair of
 * methods resets the HiddenWhitelist table.
 */
package com.lenovo.performance.whitelist;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.lenovo.performance.system.AppQuery;
import com.lenovo.performance.system.CommonUtils;
import com.lenovo.performance.system.WhiteLists;
import com.lenovo.performancecenter.db.PerformanceDbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WhiteListManager {
    
    /**
     * 该对象比较器用来将推荐保护的App放在队列前面
     * 具体实现为：如果A、B均推荐了则不排序，如果两个均不推荐也不排序；如果两个中只有一个推荐，则将推荐的排在前面
     */
    private static final Comparator<AppItem> suggestComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            AppItem itA = (AppItem) o1;
            AppItem itB = (AppItem) o2;
            // Any suggest value other than 1 counts as not suggested, so two such items compare
            // equal.
            if (itA.getSuggest() == 1 && itB.getSuggest() == 1) {
                return 0;
            } else if (itA.getSuggest() != 1 && itB.getSuggest() != 1) {
                return 0;
            } else if (itA.getSuggest() == 1) {
                return -1;
            } else {
                return 1;
            }
        }
    };
    
    /**
     * Same scheme as suggestComparator, but on state: protected items (state 1) come before all
     * others, and ties return 0 so a stable sort keeps their relative order.
     */
    private static final Comparator<AppItem> stateComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            AppItem itA = (AppItem) o1;
            AppItem itB = (AppItem) o2;
            if (itA.getState() == 1 && itB.getState() == 1) {
                return 0;
            } else if (itA.getState() != 1 && itB.getState() != 1) {
                return 0;
            } else if (itA.getState() == 1) {
                return -1;
            } else {
                return 1;
            }
        }
    };
    
    /**
     * Used to open the database and to query the package manager and launcher packages.
     */
    private Context context;
    
    public WhiteListManager(Context context) {
        this.context = context;
    }
    
    /**
     * Returns the package names of all ApplicationsInfo rows with state 1, in cursor order. An
     * empty table or no protected rows gives an empty list rather than null.
     */
    public static ArrayList<String> getWhiteListFromDb(Context context) {
        ArrayList<String> whiteList = new ArrayList<String>();
        Context c = (Context) CommonUtils.checkNotNull((Object) context);
        PerformanceDbHelper dbh = new PerformanceDbHelper(c);
        SQLiteDatabase db_r = dbh.getReadableDatabase();
        Cursor cursor = db_r.rawQuery("SELECT * FROM ApplicationsInfo WHERE state = 1", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // getCount is above zero, so moveToFirst lands on a row and the do-while reads
                // each row exactly once.
                cursor.moveToFirst();
                do {
                    int colPkgIdx = cursor.getColumnIndex("pkgName");
                    String pkgName = cursor.getString(colPkgIdx);
                    whiteList.add(pkgName);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db_r.close();
        dbh.close();
        return whiteList;
    }
    
    /*
     * 表中没有记录时，用 launcher 中的应用初始化
     */
    public synchronized void initWhiteListDatabase() {
        Log.i("WhiteListManager", System.currentTimeMillis() + "initWhiteListDatabase ---> ");
        PerformanceDbHelper dbh = new PerformanceDbHelper(context);
        SQLiteDatabase db_r = dbh.getReadableDatabase();
        Cursor cursor = db_r.rawQuery("SELECT * FROM ApplicationsInfo", null);
        if (cursor != null) {
            // Seeding runs only when the table has no rows at all. Once any row exists, this
            // method only logs and closes.
            if (cursor.getCount() == 0) {
                Log.i("WhiteListManager", System.currentTimeMillis() + "initWhiteListDatabase ---> cursor.getCount() == 0");
                ArrayList<String> mWhiteListSuggest = WhiteLists.getHighLevelWhiteList(context);
                ArrayList<String> mWhiteListHighLevel = WhiteLists.getCoreWhiteList(context);
                AppQuery ac = new AppQuery(context);
                ArrayList<String> appsInLauncher = ac.getLauncherPackages();
                PackageManager pm = context.getPackageManager();
                List<ApplicationInfo> appInfoList = pm.getInstalledApplications(0);
                
                // All inserts share one transaction. If anything in the loop throws,
                // endTransaction runs without setTransactionSuccessful and the whole batch is
                // rolled back.
                db_r.beginTransaction();
                try {
                    for (ApplicationInfo appinfo : appInfoList) {
                        String pkgName = appinfo.packageName;
                        // 在launcher中存在的app
                        if (appsInLauncher.contains(pkgName)) {
                            // A launcher app is stored as protected if it is on the high-level or
                            // the core list. One on only the core list gets 1, one on neither gets
                            // 0, and installed apps missing from the launcher get no row.
                            int state = mWhiteListSuggest.contains(pkgName) || mWhiteListHighLevel.contains(pkgName) ? 1 : 0;
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("pkgName", pkgName);
                            contentValues.put("state", state);
                            db_r.insert("ApplicationsInfo", null, contentValues);
                        }
                    }
                    db_r.setTransactionSuccessful();
                } finally {
                    db_r.endTransaction();
                }
            }
            cursor.close();
        }
        db_r.close();
        dbh.close();
        Log.i("WhiteListManager", System.currentTimeMillis() + "initWhiteListDatabase End");
    }
    
    /* 
     * 更新各包名的保护状态，不存在的记录则插入
     */
    public synchronized void updateStates(HashMap<String, int[]> statesMap) {
        PerformanceDbHelper dbh = new PerformanceDbHelper(context);
        SQLiteDatabase db_r = dbh.getWritableDatabase();
        db_r.beginTransaction();
        try {
            for (Map.Entry<String, int[]> entry : statesMap.entrySet()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("pkgName", entry.getKey());
                // Only the first element of each array is stored as the state.
                contentValues.put("state", entry.getValue()[0]);
                // Works as an upsert: it updates the row keyed by pkgName and inserts only when no
                // row matched. A package that already has a row therefore never gets a second one
                // here.
                int affectedRow = db_r.update("ApplicationsInfo", contentValues, "pkgName=?", new String[]{entry.getKey()});
                if (affectedRow == 0) {
                    db_r.insert("ApplicationsInfo", null, contentValues);
                }
            }
            db_r.setTransactionSuccessful();
        } finally {
            db_r.endTransaction();
        }
        db_r.close();
        dbh.close();
    }
    
    /*
     * 添加 一个新的app信息。
     */
    public synchronized void addPackageIfMissing(String packageName){
        boolean isDbExists = false;
        int count = 0;
        // 查询表中是否已有记录
        PerformanceDbHelper dbh = new PerformanceDbHelper(context);
        SQLiteDatabase db_r = dbh.getReadableDatabase();
        // Reads the whole table only to learn its row count. Zero rows means the table has never
        // been seeded.
        Cursor cursor = db_r.rawQuery("SELECT * FROM ApplicationsInfo", null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        db_r.close();
        dbh.close();
        if (count == 0) {
            // The full seed runs instead, and it already covers the new package if it is in the
            // launcher. Calling this synchronized method from here works because Java monitors are
            // reentrant.
            initWhiteListDatabase();
        } else {
            PerformanceDbHelper dbh2 = new PerformanceDbHelper(context);
            SQLiteDatabase db_r2 = dbh2.getReadableDatabase();
            // The package name is bound as a parameter; any matching row means the package is
            // already recorded.
            Cursor cursor2 = db_r2.rawQuery("SELECT * FROM ApplicationsInfo WHERE pkgName=?",
                                            new String[]{packageName});
            if (cursor2 != null) {
                int rowCount = cursor2.getCount();
                if (rowCount > 0) {
                    isDbExists = true;
                }
            }
            if (cursor2 != null) {
                cursor2.close();
            }
            db_r2.close();
            dbh2.close();
            // 不存在，则执行插入语句
            if (!isDbExists) {
                ArrayList<String> mWhiteListSuggest = WhiteLists.getHighLevelWhiteList(context);
                AppQuery ac = new AppQuery(context);
                ArrayList<String> appsInLauncher = ac.getLauncherPackages();
                // 仅处理 launcher 中且被推荐保护的应用
                if (appsInLauncher.contains(packageName) && mWhiteListSuggest.contains(packageName)) {
                    HashMap<String, int[]> map = new HashMap<>();
                    map.put(packageName, new int[] {1});
                    updateStates(map);
                }
            }
        }
    }

    /**
     * Builds one AppItem per installed app that is in the launcher and not on the core list. State
     * comes from the stored protected rows and suggest from the high-level list. A label and icon
     * are loaded for every shown app.
     */
    public ArrayList<AppItem> loadAppItems() {
        ArrayList<AppItem> appItemList = new ArrayList<AppItem>();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appInfoList = pm.getInstalledApplications(0);
        AppQuery ac = new AppQuery(context);
        ArrayList<String> appsInLauncher = ac.getLauncherPackages();
        ArrayList<String> notProtectApps = WhiteLists.getCoreWhiteList(context);
        ArrayList<String> protectApps = getWhiteListFromDb(context);
        ArrayList<String> suggestList = WhiteLists.getHighLevelWhiteList(context);
        for (ApplicationInfo appInfo : appInfoList) {
            String pkgName = appInfo.packageName;
            if (appsInLauncher.contains(pkgName) && !notProtectApps.contains(pkgName)) { // 应用需要在Launcher中存在，同时不能在notProtectApps中
                // Appending "" turns the label CharSequence into a String.
                String appName = appInfo.loadLabel(pm) + "";
                Bitmap appIcon = CommonUtils.drawableToBitmap(appInfo.loadIcon(pm));
                // 1 for apps with FLAG_SYSTEM set, 0 otherwise; filterByFlag uses exactly these
                // values to split system apps from user apps.
                int flag = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? 1 : 0;
                int state = protectApps.contains(pkgName) ? 1 : 0;
                int suggest = suggestList.contains(pkgName) ? 1 : 0;
                AppItem item = new AppItem(pkgName, flag, state);
                item.setAppInfo(appName, appIcon); // 填写app名字和图标
                item.setSuggest(suggest);         // 标记是否是推荐保护应用
                appItemList.add(item);
            }
        }
        return appItemList;
    }

    /**
     * 按flag过滤出用户/系统App，并将推荐保护和已保护的排在前面
     * @param defaultItems 完整的item集合
     * @param flag 标记是系统App，还是用户App
     * @return 新的item集合
     */
    public static ArrayList<AppItem> filterByFlag(ArrayList<AppItem> defaultItems, int flag) {
        ArrayList<AppItem> itemList = new ArrayList<AppItem>();
        for (AppItem item : defaultItems) {
            // Keeps only items whose flag equals the argument, so 1 yields system apps and 0
            // yields user apps.
            if (item.getFlag() == flag) {
                itemList.add(item);
            }
        }
        // Collections.sort is stable, so sorting by suggestion and then by state puts protected
        // items first, with suggested items first inside each state group. Example: [C plain, A
        // suggested, B protected] becomes [A, C, B] after the first sort and [B, A, C] after the
        // second.
        Collections.sort(itemList, suggestComparator);
        Collections.sort(itemList, stateComparator);
        return itemList;
    }

    /**
     * Empties HiddenWhitelist and refills it from the not-kill list. Nothing happens when the
     * table does not exist.
     */
    public void clearHiddenWhitelist() {
        String table = "HiddenWhitelist";
        boolean tableIsExist = tableExists(table);
        if (tableIsExist) {
            try {
                PerformanceDbHelper dbh = new PerformanceDbHelper(context);
                SQLiteDatabase db_r = dbh.getReadableDatabase();
                // Deletes every row. A failure here is only printed, and the refill below still
                // runs but inserts nothing if rows remain, because initHiddenWhitelist fills only
                // an empty table.
                db_r.execSQL("delete from " + table.trim());
                db_r.close();
                dbh.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            initHiddenWhitelist();
        }
    }

    // check table exists.
    private boolean tableExists(String tableName) {
        boolean tableIsExist = false;
        // A null name returns false without opening the database, and any exception during the
        // lookup also leaves the result false.
        if (tableName != null) {
            try {
                PerformanceDbHelper dbh = new PerformanceDbHelper(context);
                SQLiteDatabase db_r = dbh.getReadableDatabase();
                // Counts sqlite_master entries of type table with the trimmed name; a count above
                // zero means the table exists.
                String sql="select count(*) as c from Sqlite_master "+" where type ='table' and name =? ";
                Cursor cursor = db_r.rawQuery(sql, new String[]{tableName.trim()});
                if(cursor != null) {
                    if(cursor.moveToNext()){
                        int count = cursor.getInt(0);
                        if(count > 0){
                            tableIsExist = true;
                        }
                    }
                    cursor.close();
                }
                db_r.close();
                dbh.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("WhiteListManager", "tableIsExist == " + tableIsExist);
        }
        return tableIsExist;
    }
    
    /**
     * Inserts one pkgName row per not-kill list entry, inside one transaction, but only when
     * HiddenWhitelist has no rows. It is called right after the table is cleared.
     */
    private void initHiddenWhitelist() {
        PerformanceDbHelper dbh = new PerformanceDbHelper(context);
        SQLiteDatabase db_r = dbh.getReadableDatabase();
        Cursor cursor = db_r.rawQuery("SELECT * FROM HiddenWhitelist", null);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                ArrayList<String> mWhiteListHighLevel = WhiteLists.getNotKillWhiteList(context);
                db_r.beginTransaction();
                try {
                    for (String pkgName : mWhiteListHighLevel) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("pkgName", pkgName);
                        db_r.insert("HiddenWhitelist", null, contentValues);
                    }
                    db_r.setTransactionSuccessful();
                } finally {
                    db_r.endTransaction();
                }
            }
            cursor.close();
        }
        db_r.close();
        dbh.close();
    }
}
