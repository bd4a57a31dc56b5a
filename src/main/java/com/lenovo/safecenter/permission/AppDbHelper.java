/*
 * Keeps three SQLite stores behind one helper. permission.db holds the per-app permission rows,
 * the two permission logs and the ignored numbers, and its rows are read into AppItem objects
 * whose general-purpose fields carry the columns. The harassment rows live in an AppDatabase that
 * harassDb opens on first use and close shuts. The safe mode's safemode.db is a PrivateStore kept
 * in a static and shared by every helper of the same application context. Listing methods reseed
 * the permission rows from the PackageManager first. The update methods then write the user's
 * choices back by package and type, by uid or by trust.
 */
package com.lenovo.safecenter.permission;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.util.AntiTapLog;
import com.lenovo.safecenter.util.AppCategory;
import com.lenovo.safecenter.util.AppInfoHelper;
import com.lenovo.safecenter.util.AppItem;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-permission store: one row of table appnameNew per (app, permission type) that an
 * installed app holds, with the user's decision in selected (0 allow, 1 deny, 2 ask), the trusted
 * flag and the provider's suggestion; and the protection logs (safe_log, safe_log_tariff). The rows
 * are seeded from the PackageManager by AppPermissionUtil before the apps are listed.
 */
public final class AppDbHelper extends SQLiteOpenHelper {
	private static final String TABLE = "appnameNew";
	/**
	 * Column list shared by safe_log and safe_log_tariff, so readLogs can read either table with
	 * the same column names.
	 */
	private static final String LOG_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT,"
			+ " name TEXT, title TEXT, content TEXT, type TEXT, time TEXT, state INTEGER DEFAULT 0, result INTEGER DEFAULT 0)";

	private final Context context;
	/**
	 * Created lazily by harassDb and closed by close; null until a harassment method first runs.
	 */
	private AppDatabase harassLog;

	public AppDbHelper(Context context) {
		// Version 1; onUpgrade does nothing, so the schema created in onCreate is the only one.
		super(context, "permission.db", null, 1);
		// The application context is kept, so every helper built in the app holds the same
		// Context; privateDb relies on that to share one PrivateStore.
		this.context = context.getApplicationContext();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (uid INTEGER, name TEXT, selected INTEGER, packagename TEXT,"
				+ " apptype TEXT, pername TEXT, trusted INTEGER DEFAULT 0, suggest INTEGER DEFAULT -1, isupload INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE safe_log " + LOG_COLUMNS);
		db.execSQL("CREATE TABLE safe_log_tariff " + LOG_COLUMNS);
		db.execSQL("CREATE TABLE sign_ignored (number TEXT PRIMARY KEY)");
		// Seeds through the db handed to onCreate; calling getWritableDatabase from inside
		// onCreate would re-enter the helper's open and fail.
		seed(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Adds the rows of every installed app (this app left out) that holds a permission type. */
	private void loadInstalledApps(Context context) {
		// The context argument is not used; seeding reads the helper's own application context.
		seed(getWritableDatabase());
	}

	private void seed(SQLiteDatabase db) {
		PackageManager pm = context.getPackageManager();
		List<String> whiteApps = AppInfoHelper.getWhiteList();
		List<String> ignored = AppInfoHelper.getIgnoredPackages();
		// The trusted map is read once from the current rows and passed to every
		// initAppPermissions call, so the seeding of each app can see its earlier trusted flag.
		java.util.HashMap<String, Integer> trusted = AppPermissionUtil.loadTrustedList(db);
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			// Packages on AppInfoHelper's ignored list get no rows at all; what rows the other
			// apps get is decided inside AppPermissionUtil.initAppPermissions.
			if (!ignored.contains(info.packageName)) {
				AppPermissionUtil.initAppPermissions(pm, db, whiteApps, info, trusted);
			}
		}
	}

	/**
	 * The rows of one permission type, or of all privacy types for "privacy", of the installed
	 * apps; with untrustedOnly only those of the apps the user decides for (not trusted), the apps
	 * the permission screens list and count (AppSafeFacade.countByType).
	 */
	public ArrayList<AppItem> getAppList(Context context, String type, boolean untrustedOnly) {
		// Reseeds before reading, so apps installed since the last call appear in the list.
		loadInstalledApps(context);
		// "privacy" expands to every type of AppPermissionUtil.privacyTypes; any other value is
		// matched as a single type.
		List<String> types = "privacy".equals(type) ? Arrays.asList(AppPermissionUtil.privacyTypes) : Arrays.asList(type);
		StringBuilder where = new StringBuilder("apptype in (");
		// One placeholder per type. For example, two types with untrustedOnly give "apptype in
		// (?,?) and trusted=0".
		for (int i = 0; i < types.size(); i++) {
			where.append(i == 0 ? "?" : ",?");
		}
		where.append(untrustedOnly ? ") and trusted=0" : ")");
		return query(context.getPackageManager(), where.toString(), types.toArray(new String[0]));
	}

	private ArrayList<AppItem> query(PackageManager pm, String where, String[] args) {
		ArrayList<AppItem> apps = new ArrayList<AppItem>();
		// Ordered by packagename, so an app's rows are adjacent; countPrivacyApps and
		// getCategories do not depend on that, but the lists shown do.
		Cursor cursor = getReadableDatabase().query(TABLE, null, where, args, null, null, "packagename");
		try {
			while (cursor.moveToNext()) {
				AppItem app = new AppItem();
				// The AppItem fields carry the table's columns: size is selected, label is
				// apptype, path is pername, installTime is trusted, priority is suggest and state
				// is isupload. Every method below reads them under those meanings.
				app.uid = cursor.getInt(cursor.getColumnIndex("uid"));
				app.appName = cursor.getString(cursor.getColumnIndex("name"));
				app.size = cursor.getInt(cursor.getColumnIndex("selected"));
				app.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
				app.label = cursor.getString(cursor.getColumnIndex("apptype"));
				app.path = cursor.getString(cursor.getColumnIndex("pername"));
				app.installTime = cursor.getInt(cursor.getColumnIndex("trusted"));
				app.priority = cursor.getInt(cursor.getColumnIndex("suggest"));
				app.state = cursor.getInt(cursor.getColumnIndex("isupload"));
				try {
					app.appInfo = pm.getApplicationInfo(app.packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					// The row is skipped without being deleted. The finally block still closes the
					// cursor after the loop ends.
					continue; // uninstalled since its rows were written
				}
				app.dataDir = app.appInfo.dataDir;
				app.icon = app.appInfo.loadIcon(pm);
				apps.add(app);
			}
		} finally {
			cursor.close();
		}
		return apps;
	}

	/** The apps of the list that are allowed (state 0) and not trusted, each app counted once. */
	public int countPrivacyApps(Context context, List<AppItem> apps) {
		List<String> packages = new ArrayList<String>();
		for (AppItem app : apps) {
			// An entry counts when it is allowed (size 0) and not trusted (installTime not 1),
			// once per package. For rows (A, allowed), (A, allowed), (B, denied), (C trusted,
			// allowed) the result is 1.
			if (app.size == 0 && app.installTime != 1 && !packages.contains(app.packageName)) {
				packages.add(app.packageName);
			}
		}
		return packages.size();
	}

	/** Allows (true) or denies (false) every row of the list; trusted apps stay allowed. */
	public void setAppsChecked(Context context, List<AppItem> apps, boolean allowed) {
		for (AppItem app : apps) {
			// Trusted rows are left untouched, both in the item and in the table.
			if (app.installTime != 1) {
				// Writes the new state into the item as well as the table, so the caller's list
				// matches what was stored.
				app.size = allowed ? 0 : 1;
				updateSelected(app.size, app.packageName, app.label);
			}
		}
	}

	public void saveApps(List<AppItem> apps) {
		for (AppItem app : apps) {
			// Writes each item's size as its selected value, matching on package and type; items
			// with no matching row change nothing.
			updateSelected(app.size, app.packageName, app.label);
		}
	}

	/** Reads the stored state of each item back into it. */
	public void refreshApps(List<AppItem> apps) {
		for (AppItem app : apps) {
			Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"selected"},
					"packagename=? and apptype=?", new String[] {app.packageName, app.label}, null, null, null);
			// When no row matches, the item keeps the state it already had.
			if (cursor.moveToFirst()) {
				app.size = cursor.getInt(0);
			}
			cursor.close();
		}
	}

	public boolean updateApp(AppItem app, String type) {
		return updateSelected(app.size, app.packageName, type);
	}

	public boolean updateSelected(int selected, String packageName, String type) {
		ContentValues values = new ContentValues();
		values.put("selected", selected);
		// Returns true when at least one row matched the package and type.
		return getWritableDatabase().update(TABLE, values, "packagename=? and apptype=?",
				new String[] {packageName, type}) > 0;
	}

	/** Puts every app of the list in the state and stores it; gives the number of apps. */
	public int countSelected(ArrayList<AppItem> apps, int state) {
		for (AppItem app : apps) {
			// Overwrites trusted items too, unlike setAppsChecked.
			app.size = state;
		}
		saveApps(apps);
		return apps.size();
	}

	/** Stores the state of each item under the app's uid. */
	public boolean updateUid(int uid, List<AppItem> apps) {
		boolean updated = false;
		for (AppItem app : apps) {
			ContentValues values = new ContentValues();
			values.put("selected", app.size);
			// Matches by uid rather than package, so every package sharing that uid gets the
			// state. The result is true if any item's update matched a row.
			updated |= getWritableDatabase().update(TABLE, values, "uid=? and apptype=?",
					new String[] {Integer.toString(uid), app.label}) > 0;
		}
		return updated;
	}

	public boolean setTrust(String packageName, int trusted) {
		ContentValues values = new ContentValues();
		values.put("trusted", trusted);
		// Updates all of the app's rows, so every permission type of the app carries the same
		// trusted flag.
		return getWritableDatabase().update(TABLE, values, "packagename=?", new String[] {packageName}) > 0;
	}

	/**
	 * Puts every app of the list back to the default state of its type, the one the rows are
	 * seeded with (AppPermissionUtil.initAppPermissions); with save the states are stored. Gives the
	 * number of apps left denied.
	 */
	public int countForbidden(Context context, ArrayList<AppItem> apps, boolean save) {
		int denied = 0;
		for (AppItem app : apps) {
			// Default by type: sendmms is denied (1); sendmessage and the types of group 1 ask
			// (2); all others are allowed (0). Trusted apps are then forced to 0. For a list of
			// untrusted sendmms, untrusted sendmessage and trusted sendmms, the sizes become 1, 2
			// and 0, and the count is 1.
			app.size = "sendmms".equals(app.label) ? 1
					: ("sendmessage".equals(app.label) || AppPermissionUtil.getAppTypeGroup(app.label) == 1) ? 2 : 0;
			if (app.installTime == 1) {
				app.size = 0;
			}
			if (app.size == 1) {
				denied++;
			}
		}
		if (save) {
			saveApps(apps);
		}
		return denied;
	}

	/** One entry per app: how many permission types it holds and how many of them are denied. */
	public List<AppCategory> getCategories(Context context) {
		loadInstalledApps(context);
		Map<String, AppCategory> categories = new LinkedHashMap<String, AppCategory>();
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] {"packagename", "selected", "trusted"},
				null, null, null, null, "packagename");
		while (cursor.moveToNext()) {
			// Rows come in packagename order, and the LinkedHashMap keeps the first-seen order of
			// the apps in the returned list.
			AppCategory category = categories.get(cursor.getString(0));
			if (category == null) {
				category = new AppCategory();
				category.packageName = cursor.getString(0);
				categories.put(category.packageName, category);
			}
			category.permissionCount++;
			if (cursor.getInt(1) == 1) {
				category.highlightedCount++;
			}
			// setTrust writes all of an app's rows alike, so the flag of the last row read stands
			// for the whole app.
			category.showBadge = cursor.getInt(2) == 1;
		}
		cursor.close();
		return new ArrayList<AppCategory>(categories.values());
	}

	/** The trusted flag of the app (1 trusted). */
	public int getUid(String packageName) {
		// 0 when the package has no row.
		return getInt("select trusted from " + TABLE + " where packagename=?", packageName, 0);
	}

	/** The app's uid, the key of updateUid. */
	public int getPermission(String packageName) {
		// -1 when the package has no row.
		return getInt("select uid from " + TABLE + " where packagename=?", packageName, -1);
	}

	/** The state of the app's latest log (1 once it is restored). */
	public int getState(String packageName) {
		// Ordered by _id descending, so getInt's first row is the most recent log; 0 when the app
		// has none.
		return getInt("select state from safe_log where packagename=? order by _id desc", packageName, 0);
	}

	public boolean hasPackage(String packageName) {
		return getInt("select count(*) from " + TABLE + " where packagename=?", packageName, 0) > 0;
	}

	private int getInt(String sql, String arg, int none) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] {arg});
		try {
			// Only the first row's first column is used; an empty result gives the caller's
			// default.
			return cursor.moveToFirst() ? cursor.getInt(0) : none;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The rows of one app, each with the provider's suggestion for its type, grouped as outgoing,
	 * wireless and privacy types; the first row of each group is marked checked (it shows the
	 * group's header).
	 */
	public List<AppItem> getAppsByResolver(ContentResolver resolver, String packageName) {
		ArrayList<AppItem> apps = query(context.getPackageManager(), "packagename=?", new String[] {packageName});
		// Sorts by type group only. Collections.sort is stable, so rows within a group keep the
		// order query gave them.
		Collections.sort(apps, new Comparator<AppItem>() {
			@Override
			public int compare(AppItem a, AppItem b) {
				return AppPermissionUtil.getAppTypeGroup(a.label) - AppPermissionUtil.getAppTypeGroup(b.label);
			}
		});
		for (int i = 0; i < apps.size(); i++) {
			AppItem app = apps.get(i);
			// Replaces the stored suggest value that query put in priority with the provider's
			// current answer for this type.
			app.priority = AppPermissionUtil.getAppPermissionConfig(resolver, packageName, app.label);
			// An entry is checked when it starts a group. For groups [0, 0, 1, 2] the checked
			// flags are [true, false, true, true].
			app.checked = i == 0 || AppPermissionUtil.getAppTypeGroup(apps.get(i - 1).label)
					!= AppPermissionUtil.getAppTypeGroup(app.label);
		}
		return apps;
	}

	public List<AntiTapLog> getLogs() {
		return getLogsByTable("safe_log");
	}

	public List<AntiTapLog> getLogsByTable(String table) {
		return readLogs(table, null, null);
	}

	/** The app's latest log, or null. */
	public AntiTapLog getLog(String packageName) {
		List<AntiTapLog> logs = readLogs("safe_log", "packagename=?", new String[] {packageName});
		// readLogs orders by _id descending, so element 0 is the newest log.
		return logs.isEmpty() ? null : logs.get(0);
	}

	private List<AntiTapLog> readLogs(String table, String where, String[] args) {
		List<AntiTapLog> logs = new ArrayList<AntiTapLog>();
		// Null where and args read the whole table; the newest rows come first.
		Cursor cursor = getReadableDatabase().query(table, null, where, args, null, null, "_id desc");
		while (cursor.moveToNext()) {
			AntiTapLog log = new AntiTapLog();
			log.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
			log.appName = cursor.getString(cursor.getColumnIndex("name"));
			log.title = cursor.getString(cursor.getColumnIndex("title"));
			log.content = cursor.getString(cursor.getColumnIndex("content"));
			log.type = cursor.getString(cursor.getColumnIndex("type"));
			log.time = cursor.getString(cursor.getColumnIndex("time"));
			log.state = cursor.getInt(cursor.getColumnIndex("state"));
			log.result = cursor.getInt(cursor.getColumnIndex("result"));
			logs.add(log);
		}
		cursor.close();
		return logs;
	}

	/**
	 * Writes a decision applied to an app's request to the permission log: content the request's
	 * permission id, title its permission type, type the type's group, result 0 allowed, 1 blocked.
	 */
	public void addLog(String packageName, String appName, int pid, int result) {
		// The permission type is derived from the pid, and its group is derived from the type, so
		// title and type always agree with content.
		String permissionType = AppPermissionUtil.getAppTypeByPid(pid);
		ContentValues values = new ContentValues();
		values.put("packagename", packageName);
		values.put("name", appName);
		values.put("title", permissionType);
		values.put("content", String.valueOf(pid));
		values.put("type", String.valueOf(AppPermissionUtil.getAppTypeGroup(permissionType)));
		// Epoch milliseconds stored as text.
		values.put("time", String.valueOf(System.currentTimeMillis()));
		values.put("result", result);
		getWritableDatabase().insert("safe_log", null, values);
	}

	public void clearLogs(String table) {
		// Works on any table name passed in, such as safe_log or safe_log_tariff.
		getWritableDatabase().delete(table, null, null);
	}

	/** Drops every decision; the rows are seeded again with their defaults when next listed. */
	public void reset() {
		// Also clears the trusted flags and suggestions, since they live in the same rows.
		getWritableDatabase().delete(TABLE, null, null);
	}
	/*
	 * The harassment log (table safe_log_harass of the app's database, type "0" SMS and "1" calls):
	 * the screens name a row's fields differently (number, address, phoneNumber; content, body;
	 * time, date; fromType, source; isUpload, uploaded; isNew, unread, state), so a row read here
	 * fills each of them, and a row written here takes whichever is set. isupload is 0 never
	 * reported, 1 reported, 2 report failed.
	 */

	@Override
	public synchronized void close() {
		// Closes this helper's database first, then the harassment database if it was ever opened.
		super.close();
		if (harassLog != null) {
			harassLog.close();
		}
	}

	private SQLiteDatabase harassDb() {
		if (harassLog == null) {
			harassLog = new AppDatabase(context);
		}
		// Each call returns the AppDatabase's writable handle. Reads use it too.
		return harassLog.getWritableDatabase();
	}

	/** The log of one category, newest first. */
	public List<AntiTapLog> queryLogs(String category) {
		return queryHarass("type=?", new String[] {category});
	}

	/** The logs of the category whose report failed. */
	public List<AntiTapLog> queryLogsByUploaded(String category) {
		return queryHarass("type=? and isupload=2", new String[] {category});
	}

	private List<AntiTapLog> queryHarass(String where, String[] args) {
		List<AntiTapLog> logs = new ArrayList<AntiTapLog>();
		Cursor c = harassDb().query("safe_log_harass", null, where, args, null, null, "_id desc");
		try {
			while (c.moveToNext()) {
				AntiTapLog log = new AntiTapLog();
				log.id = c.getInt(c.getColumnIndex("_id"));
				log.type = c.getString(c.getColumnIndex("type"));
				// A null type counts as category 0, the SMS log.
				log.category = log.type == null ? 0 : Integer.parseInt(log.type);
				log.number = log.address = log.phoneNumber = c.getString(c.getColumnIndex("number"));
				log.name = c.getString(c.getColumnIndex("name"));
				log.content = log.body = c.getString(c.getColumnIndex("content"));
				log.time = log.date = c.getString(c.getColumnIndex("time"));
				log.fromType = log.source = c.getInt(c.getColumnIndex("fromtype"));
				log.isUpload = log.uploaded = c.getInt(c.getColumnIndex("isupload"));
				// hassee is 1 once seen, so isNew, unread and state are 1 exactly when the row is
				// still unseen.
				log.isNew = log.unread = log.state = 1 - c.getInt(c.getColumnIndex("hassee"));
				log.location = c.getString(c.getColumnIndex("location"));
				log.blocked = c.getInt(c.getColumnIndex("blocked"));
				// Every row read here is marked expandable.
				log.showExpand = 1;
				logs.add(log);
			}
		} finally {
			c.close();
		}
		return logs;
	}

	/** Marks the category's logs as seen; the status notification's count of them starts again at 0. */
	public void markLogsRead(String category) {
		ContentValues values = new ContentValues();
		values.put("hassee", 1);
		harassDb().update("safe_log_harass", values, "type=?", new String[] {category});
		// Only categories "0" and "1" reset a counter. Other categories are marked seen without
		// touching either count.
		if ("0".equals(category)) {
			AppUtils.blockedSmsCount = 0;
		} else if ("1".equals(category)) {
			AppUtils.blockedCallCount = 0;
		}
	}

	public void clearLogs(String table, String category) {
		// Deletes from the named table, limited to rows of that type.
		harassDb().delete(table, "type=?", new String[] {category});
	}

	public void deleteLog(int id) {
		harassDb().delete("safe_log_harass", "_id=?", new String[] {String.valueOf(id)});
	}

	/** Stores the row's report state, blocked flag and seen flag. */
	public void updateLog(AntiTapLog log, String table) {
		ContentValues values = new ContentValues();
		values.put("isupload", log.isUpload);
		values.put("blocked", log.blocked);
		// The inverse of the read in queryHarass: isNew 1 is stored as hassee 0 (unseen), and any
		// other value as seen.
		values.put("hassee", log.isNew == 1 ? 0 : 1);
		harassDb().update(table, values, "_id=?", new String[] {String.valueOf(log.id)});
	}

	/** Stores the logs with the report state; logs read from the table are updated, new ones added. */
	public void saveLogs(List<AntiTapLog> logs, int uploaded) {
		SQLiteDatabase db = harassDb();
		for (AntiTapLog log : logs) {
			// The report state is set on the item itself as well, under both of its names.
			log.isUpload = log.uploaded = uploaded;
			ContentValues values = new ContentValues();
			values.put("isupload", uploaded);
			// A nonzero id means the row came from the table, so only its report state is updated;
			// the other fields are not rewritten.
			if (log.id != 0) {
				db.update("safe_log_harass", values, "_id=?", new String[] {String.valueOf(log.id)});
				continue;
			}
			values.put("type", String.valueOf(log.category));
			// Takes the first non-null of the screens' names for the same field: number, then
			// phoneNumber, then address.
			values.put("number", first(log.number, log.phoneNumber, log.address));
			values.put("name", log.name);
			values.put("content", first(log.content, log.body));
			values.put("time", first(log.time, log.date));
			// A fromType of 0 falls back to source.
			values.put("fromtype", log.fromType != 0 ? log.fromType : log.source);
			values.put("location", log.location);
			// Unseen if any of the three unseen flags is 1; otherwise the row is stored as seen.
			values.put("hassee", log.isNew == 1 || log.unread == 1 || log.state == 1 ? 0 : 1);
			// The new row's id is written back, so a second saveLogs updates this row instead of
			// inserting it again. SQLiteDatabase.insert returns -1 when the insert fails.
			log.id = (int) db.insert("safe_log_harass", null, values);
		}
	}

	private static String first(String... values) {
		for (String value : values) {
			if (value != null) {
				return value;
			}
		}
		return null;
	}

	/** Keeps the number from being offered for marking again. */
	public void addNumber(String number) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		// number is the primary key, so adding a number already present keeps the existing row and
		// raises no error.
		getWritableDatabase().insertWithOnConflict("sign_ignored", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/*
	 * The safe mode's private store (database "safemode.db", one helper for the application): the
	 * private contacts, and the calls and SMS of their numbers moved out of the system providers.
	 * Rows keep the number as given and its plain form (realnumber, FileSizeUtils.normalizeNumber),
	 * by which they are matched. read is 1 for a call or message not yet seen, 0 once seen; a
	 * message's type is 1 received, 2 sent; dates are epoch milliseconds as text.
	 */
	private static PrivateStore privateStore;

	/**
	 * Helper of the private store. The context it was built with is kept so privateDb can tell
	 * whether the shared instance belongs to this helper's context.
	 */
	private static final class PrivateStore extends SQLiteOpenHelper {
		final Context context;

		PrivateStore(Context context) {
			super(context, "safemode.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phonenumber TEXT,"
					+ " realnumber TEXT)");
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phonenumber TEXT,"
					+ " realnumber TEXT, date TEXT, type INTEGER, read INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phonenumber TEXT,"
					+ " realnumber TEXT, date TEXT, type INTEGER, body TEXT, read INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private SQLiteDatabase privateDb() {
		// Locks on the class because privateStore is static and shared by every AppDbHelper.
		synchronized (AppDbHelper.class) {
			// The store is rebuilt only when none exists or it was built for another context;
			// helpers of the same application context share one.
			if (privateStore == null || privateStore.context != context) {
				privateStore = new PrivateStore(context);
			}
			return privateStore.getWritableDatabase();
		}
	}

	private static String[] realNumber(String number) {
		return new String[] {FileSizeUtils.normalizeNumber(number)};
	}

	private static String[] realNumbers(List<String> numbers) {
		String[] args = new String[numbers.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = FileSizeUtils.normalizeNumber(numbers.get(i));
		}
		return args;
	}

	/**
	 * One placeholder per number. A count of 3 gives "realnumber in (?,?,?)", which matches the
	 * normalized numbers from realNumbers.
	 */
	private static String inNumbers(int count) {
		StringBuilder where = new StringBuilder("realnumber in (");
		for (int i = 0; i < count; i++) {
			where.append(i == 0 ? "?" : ",?");
		}
		return where.append(')').toString();
	}

	/** fromType 0 reads contacts and messages, 1 calls. */
	private List<CallSmsRecord> queryPrivate(String table, String where, String[] args, String order, int fromType) {
		List<CallSmsRecord> list = new ArrayList<CallSmsRecord>();
		Cursor c = privateDb().query(table, null, where, args, null, null, order);
		try {
			while (c.moveToNext()) {
				CallSmsRecord r = new CallSmsRecord();
				r.setId(c.getInt(c.getColumnIndex("_id")));
				r.setName(c.getString(c.getColumnIndex("name")));
				r.setPhoneNumber(c.getString(c.getColumnIndex("phonenumber")));
				r.setRealNumber(c.getString(c.getColumnIndex("realnumber")));
				r.setFromType(fromType);
				if (!"contacts".equals(table)) {
					r.setDate(c.getString(c.getColumnIndex("date")));
					r.setRead(c.getInt(c.getColumnIndex("read")));
					if (fromType == 1) {
						r.setCallType(c.getInt(c.getColumnIndex("type")));
					} else {
						r.setSmsType(c.getInt(c.getColumnIndex("type")));
						r.setSmsContent(c.getString(c.getColumnIndex("body")));
					}
				}
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static ContentValues numberValues(CallSmsRecord r) {
		ContentValues values = new ContentValues();
		values.put("name", r.getName());
		values.put("phonenumber", r.getPhoneNumber());
		// realnumber is always derived from the given number here, so every match by realNumber
		// sees the same normalized form.
		values.put("realnumber", FileSizeUtils.normalizeNumber(r.getPhoneNumber()));
		return values;
	}

	/** The private contact with this number, or null. */
	public CallSmsRecord findByNumber(String number) {
		List<CallSmsRecord> found = queryPrivate("contacts", "realnumber=?", realNumber(number), null, 0);
		return found.isEmpty() ? null : found.get(0);
	}

	public void insert(CallSmsRecord contact) {
		privateDb().insert("contacts", null, numberValues(contact));
	}

	public void saveContracts(List<CallSmsRecord> contacts) {
		for (CallSmsRecord contact : contacts) {
			// Skips a contact whose normalized number is already stored, so the same number
			// written in two formats is kept once.
			if (findByNumber(contact.getPhoneNumber()) == null) {
				insert(contact);
			}
		}
	}

	/** The private contacts in the order they were added. */
	public List<CallSmsRecord> queryContacts() {
		return queryPrivate("contacts", null, null, "_id", 0);
	}

	/** Stores calls read from the call log. */
	public void saveCalls(List<CallSmsRecord> calls) {
		for (CallSmsRecord call : calls) {
			ContentValues values = numberValues(call);
			values.put("date", call.getDate());
			values.put("type", call.getCallType());
			values.put("read", call.getRead());
			// Each call is inserted as a new row, without any check for calls already stored.
			privateDb().insert("calls", null, values);
		}
	}

	/** Stores messages read from the SMS provider, whose read column is 1 for a message seen. */
	public void saveSms(List<CallSmsRecord> messages) {
		for (CallSmsRecord sms : messages) {
			// Flips the provider's convention to the store's: a message the provider marks read
			// (1) is stored as 0 (seen), and an unread one (0) is stored as 1.
			sms.setRead(sms.getRead() == 0 ? 1 : 0);
			insertSms(sms);
		}
	}

	public void insertSms(CallSmsRecord sms) {
		ContentValues values = numberValues(sms);
		values.put("date", sms.getDate());
		values.put("type", sms.getSmsType());
		values.put("body", sms.getSmsContent());
		values.put("read", sms.getRead());
		// The new row id is written back into the record; it is -1 when the insert fails.
		sms.setId((int) privateDb().insert("sms", null, values));
	}

	/** The message last sent from the private store (type 2), for the sent-result receiver; null when none. */
	public AntiTapLog getSendSmsLog() {
		// Dates are text, so they are cast to sort by number. Compared as text, "999" would sort
		// after "1000".
		List<CallSmsRecord> sent = queryPrivate("sms", "type=2", null, "CAST(date AS INTEGER) DESC", 0);
		if (sent.isEmpty()) {
			return null;
		}
		AntiTapLog log = new AntiTapLog();
		log.address = sent.get(0).getPhoneNumber();
		log.date = sent.get(0).getDate();
		log.body = sent.get(0).getSmsContent();
		return log;
	}

	/** The private calls, newest first. */
	public List<CallSmsRecord> queryWhiteCalls() {
		return queryPrivate("calls", null, null, "CAST(date AS INTEGER) DESC", 1);
	}

	public void deleteWhiteCall(int id) {
		privateDb().delete("calls", "_id=?", new String[] {String.valueOf(id)});
	}

	public void markWhiteCallRead(int id) {
		ContentValues values = new ContentValues();
		// 0 means seen in this store.
		values.put("read", 0);
		privateDb().update("calls", values, "_id=?", new String[] {String.valueOf(id)});
	}

	public void deleteAllWhiteCalls() {
		privateDb().delete("calls", null, null);
	}

	/** The private messages, newest first. */
	public List<CallSmsRecord> getWhiteSmsList() {
		return queryPrivate("sms", null, null, "CAST(date AS INTEGER) DESC", 0);
	}

	/** The messages exchanged with one number, oldest first. */
	public List<CallSmsRecord> getSmsByNumber(String number) {
		// Ascending cast date, so the conversation reads oldest to newest.
		return queryPrivate("sms", "realnumber=?", realNumber(number), "CAST(date AS INTEGER)", 0);
	}

	public void markSmsRead(String number) {
		ContentValues values = new ContentValues();
		values.put("read", 0);
		privateDb().update("sms", values, "realnumber=?", realNumber(number));
	}

	public void deleteSmsByNumber(String number) {
		privateDb().delete("sms", "realnumber=?", realNumber(number));
	}

	/** Deletes one message; -1 deletes them all. */
	public void deleteSms(int id) {
		// -1 is the sentinel for clearing the whole sms table.
		if (id == -1) {
			privateDb().delete("sms", null, null);
		} else {
			privateDb().delete("sms", "_id=?", new String[] {String.valueOf(id)});
		}
	}

	public void deleteSms(List<String> numbers) {
		// Numbers are normalized before matching, so they may be given in any format that
		// FileSizeUtils.normalizeNumber maps to the stored realnumber.
		privateDb().delete("sms", inNumbers(numbers.size()), realNumbers(numbers));
	}

	public void deleteCalls(List<String> numbers) {
		// Same matching as deleteSms with a list, applied to the calls table.
		privateDb().delete("calls", inNumbers(numbers.size()), realNumbers(numbers));
	}
}
