/*
 * Responds to package broadcasts. When an app is fully removed, it looks up the files the app left
 * behind, stores them through RemnantNotifyDb, and posts a notification with the app's label and
 * their total size. The notification has a button whose broadcast comes back to this same
 * receiver. On that button broadcast it cancels the notification and removes the leftovers on a
 * background thread. Both paths first make sure the database file exists under the app's data
 * directory, building absolute paths and calling DatabaseCopier when the file is absent. Nothing
 * runs for package replacements, below API 11, or when the from3rdParty preference is false.
 */
package com.lenovo.cleanmanager.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lenovo.safecenter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import zenderen.modulelibs.diskmgr.CacheDbEntry;
import zenderen.modulelibs.diskmgr.database.DatabaseCopier;
import zenderen.modulelibs.diskmgr.database.RemnantFileListDb;
import zenderen.modulelibs.diskmgr.database.RemnantFileManager;
import zenderen.modulelibs.diskmgr.database.RemnantNotifyDb;

public class UninstallReceiver extends BroadcastReceiver {
    private RemnantNotifyDb dbHelper;
    private SQLiteDatabase database;
    private NotificationManager notificationManager;
    private Context context;
    private int notificationId;
    private RemnantFileListDb fileManager;
    /**
     * Both paths start out relative. The first qualifying broadcast rewrites them to absolute
     * paths under the data directory. Because they are static, the rewritten values stay in force
     * for every later receiver instance in the same process.
     */
    private static String databaseDir = "databases";
    private static String databasePath = "databases/galdevio.opti.db";
    /**
     * Runs on the main thread. A message with what 1 must carry an already formatted size string
     * in obj, which is shown as a short toast after the deleted_size_prefix text. Any other what
     * value is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
            case 1:
                String size = (String) message.obj;
                Log.d("CleanMgr", "delete size = " + size);
                setData(R.string.deleted_size_prefix, size);
                break;
            }

        }

        private void setData(int stringid, String s) {
            // Reads the context field that onReceive stores, so a message must not be handled
            // before that field is set.
            String showability = UninstallReceiver.this.context.getApplicationContext().getString(stringid) + s;
            Toast toast = Toast.makeText(UninstallReceiver.this.context, showability, Toast.LENGTH_SHORT);

            toast.show();
        }

    };

    public UninstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CleanMgr", "action = " + intent.getAction());
        boolean replacePkg = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        Log.d("CleanMgr", "action = " + intent.getAction() + " packagename  = "
                + intent.getDataString() + " replacePkg = " + replacePkg);
        // EXTRA_REPLACING is true when the removal is part of an update, so updates are skipped.
        // Real uninstalls pass, and so does the button broadcast, which never carries the extra.
        if (!replacePkg && Build.VERSION.SDK_INT >= 11) {
            SharedPreferences preferences = context.getSharedPreferences("Delete_Rubbish_Size",
                    android.content.Context.MODE_PRIVATE);
            // A missing preference counts as true. With false stored, every broadcast is ignored,
            // including the notification button.
            boolean isThird = preferences.getBoolean("from3rdParty", true);
            if (isThird) {
                String dir = context.getApplicationInfo().dataDir;
                // the static paths stay absolute once built, so later broadcasts must not prefix them again
                if (!databasePath.startsWith(dir)) {
                    if (dir.endsWith("/")) {
                        databaseDir = dir + databaseDir;
                        databasePath = dir + databasePath;
                    } else {
                        databaseDir = dir + "/" + databaseDir;
                        databasePath = dir + "/" + databasePath;
                    }
                }
                File f = new File(databasePath);
                boolean exist = f.exists();
                // The copier is only asked to create the file when it is absent, and this happens
                // before the helpers below are built and opened.
                if (!exist) {
                    DatabaseCopier.copyDatabase(context);
                }
                fileManager = new RemnantFileListDb(context);
                dbHelper = new RemnantNotifyDb(context);
                // Kept in a field so the toast handler and PackageDeleteThread, which run after
                // this call returns, can still reach a context.
                this.context = context;
                notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                database = dbHelper.getReadableDatabase();
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    Log.d("CleanMgr", "uninstall the package!!!! " + intent.getDataString());
                    // strip the "package:" scheme from the data string
                    String packagename = intent.getDataString().substring(8);
                    // A null or empty result means nothing was left behind, and then no
                    // notification is posted.
                    ArrayList<CacheDbEntry> cachelist = RemnantFileManager.scanPackageRemnants(
                            context, packagename);
                    if (cachelist != null && cachelist.size() != 0) {
                        long newcachesize = 0L;
                        ArrayList<CacheDbEntry> installlist = new ArrayList<CacheDbEntry>();
                        if (database != null) {
                            dbHelper.onCreate(database);
                            Cursor cursor = null;
                            try {
                                // The projection becomes "pkglable,sum(pkgsize) as sum_size"
                                // grouped by pkglable, giving one row per label with its summed
                                // size.
                                String sumstr = "sum(" + "pkgsize" + ") as sum_size";
                                String groupBy = "pkglable";
                                cursor = database.query(
                                        "RemanetFileNotifyList",
                                        new String[] { (new StringBuilder(
                                                String.valueOf(groupBy))).append(",")
                                                .append(sumstr).toString() }, null, null,
                                        groupBy, null, null);
                                long packagecachesize;
                                String pkgName;
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        packagecachesize = cursor.getLong(cursor
                                                .getColumnIndex("sum_size"));
                                        pkgName = cursor.getString(cursor
                                                .getColumnIndex("pkglable"));
                                    }
                                    cursor.close();
                                }
                            } catch (SQLiteException sqliteexception) {
                                sqliteexception.printStackTrace();
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                            // Every scanned entry is copied into installlist, which is then saved
                            // and summed.
                            for (Iterator<CacheDbEntry> targetiterator = cachelist.iterator(); targetiterator
                                    .hasNext();) {
                                CacheDbEntry dbEntry = (CacheDbEntry) targetiterator.next();
                                installlist.add(dbEntry);
                            }

                            dbHelper.saveItems(database, installlist);
                            // The shown size is the plain sum of entry sizes. For example, entries
                            // of 1024 and 2048 bytes give 3072, which Formatter.formatFileSize
                            // turns into a readable string.
                            for (int candidateindex = 0; candidateindex < installlist.size(); candidateindex++) {
                                CacheDbEntry candidate = (CacheDbEntry) installlist
                                        .get(candidateindex);
                                newcachesize += candidate.getSize();
                            }

                            if (installlist.size() != 0)
                                installlist.clear();
                            Notification newnotification = new Notification();
                            String text = context.getApplicationContext().getString(
                                    R.string.remnant_ticker, cachelist.get(0).getLabel());
                            newnotification.tickerText = text;
                            newnotification.icon = R.drawable.notification_icon;
                            newnotification.flags = Notification.FLAG_AUTO_CANCEL;
                            preferences = this.context.getSharedPreferences("Delete_Rubbish_Size",
                                    android.content.Context.MODE_PRIVATE);
                            // Each post gets a fresh id: the stored counter plus one, starting
                            // from the layout id when nothing is stored. If 41 is stored, this
                            // post uses 42 and the next uses 43. commit() writes the new value
                            // synchronously before the notification is built.
                            int id = preferences.getInt("Generate_Id", R.layout.remnant_notification) + 1;
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("Generate_Id", id);
                            editor.commit();
                            notificationId = id;
                            String realtext = context.getApplicationContext().getString(
                                    R.string.remnant_notification_text,
                                    new Object[] { cachelist.get(0).getLabel(),
                                            Formatter.formatFileSize(context.getApplicationContext(),
                                                    newcachesize) });
                            RemoteViews contentview = new RemoteViews(context.getPackageName(),
                                    R.layout.remnant_notification);
                            contentview.setTextViewText(R.id.notification_text, realtext + "\n");
                            // Carries the notification id and the bare package name. The button
                            // branch below reads them back under the same extra keys.
                            Intent demoIntent = new Intent("com.lenovo.notification.button");
                            demoIntent.putExtra("id111", id);
                            demoIntent.putExtra("pkgname111", intent.getDataString().substring(8));
                            // The id doubles as the request code, giving each notification its own
                            // PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would replace
                            // the extras of an earlier notification's button.
                            PendingIntent pendButtonIntent = PendingIntent.getBroadcast(context,
                                    id, demoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            contentview.setOnClickPendingIntent(R.id.notification_button,
                                    pendButtonIntent);
                            Log.d("CleanMgr", " real id = " + id + " real pkgname = "
                                    + intent.getDataString().substring(8)
                                    + " pendButtonIntent = " + pendButtonIntent);
                            newnotification.contentView = contentview;
                            notificationManager.notify(id, newnotification);
                        }
                    }
                } else if (intent.getAction().equals("com.lenovo.notification.button")) {
                    Log.d("CleanMgr", "the real button click");
                    // A missing id extra gives 0, and 0 is what then gets cancelled.
                    int id = intent.getIntExtra("id111", 0);
                    String pkgname = intent.getStringExtra("pkgname111");
                    Log.d("CleanMgr", "id = " + id + " packagename = " + pkgname + " real name = "
                            + context.getPackageName());
                    // Cancels the tapped notification first. The remnant removal is then started
                    // on a new thread because onReceive runs on the main thread.
                    if (notificationManager != null)
                        notificationManager.cancel(id);
                    (new PackageDeleteThread(pkgname)).start();
                }
            }
        }
    }

    /**
     * Static entry used by PackageDeleteThread; the removal itself is delegated to
     * RemnantFileManager.
     */
    public static void clearPackageData(Context context, String packagename) {
        RemnantFileManager.removePackageRemnants(context, packagename);
    }

    /**
     * Worker for the button path. It reads the outer receiver's context field, so it relies on
     * onReceive having stored it before start().
     */
    public final class PackageDeleteThread extends Thread {

        private String packageName;

        @Override
        public final void run() {
            Log.d("CleanMgr", "thread run start!!!");
            Log.d("CleanMgr", "delete name = " + packageName);
            UninstallReceiver.clearPackageData(UninstallReceiver.this.context, packageName);
        }

        public PackageDeleteThread(String pkgname) {
            packageName = null;
            packageName = pkgname;
        }
    }
}
