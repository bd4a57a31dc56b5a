/*
 * Gathers the data behind the ad-blocking and notification-interception screens and applies the
 * user's choices, using one shared controller over short-lived database managers, shared
 * preferences, the package manager and the default event bus. Each data method opens a manager,
 * reads or writes, and then releases it with clear or clearAll before building display beans with
 * icons and labels. The list builders share one cancelled flag: cancel() sets it, and each builder
 * resets it on entry and exit and leaves its loop when it sees it. Ad and notification reports go
 * to a network reporter when online, and their state is also written to local tables. A root shell
 * command dumps the system notification list so that package names can be read from it.
 */
package com.lenovo.safecenter.notificationintercept.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.performancecenter.framework.ProcessKiller;
import com.lenovo.safecenter.notificationintercept.NotificationCleaner;
import com.lenovo.safecenter.notificationintercept.data.AdapkBean;
import com.lenovo.safecenter.notificationintercept.data.AnimationFrames;
import com.lenovo.safecenter.notificationintercept.data.AppReportBean;
import com.lenovo.safecenter.notificationintercept.data.InterceptPermission;
import com.lenovo.safecenter.notificationintercept.data.InterceptRecord;
import com.lenovo.safecenter.notificationintercept.data.NotiReportBean;
import com.lenovo.safecenter.notificationintercept.data.dao.AdApkManager;
import com.lenovo.safecenter.notificationintercept.data.dao.AppReportManager;
import com.lenovo.safecenter.notificationintercept.data.dao.InterceptPermissionManager;
import com.lenovo.safecenter.notificationintercept.data.dao.InterceptRecordManager;
import com.lenovo.safecenter.notificationintercept.data.dao.NotiReportManager;
import com.lenovo.safecenter.notificationintercept.data.model.AdAppInfo;
import com.lenovo.safecenter.notificationintercept.data.model.AppInfo2;
import com.lenovo.safecenter.notificationintercept.data.model.InterceptAppInfo;
import com.lenovo.safecenter.notificationintercept.data.model.NotificationInfo;
import com.lenovo.safecenter.notificationintercept.support.AdDataProvider;
import com.lenovo.safecenter.notificationintercept.support.AdReporter;
import com.lenovo.safecenter.notificationintercept.support.BlackListCodec;
import com.lenovo.safecenter.notificationintercept.support.DefaultNotifyCleaner;
import com.lenovo.safecenter.notificationintercept.support.NotiReporter;
import com.lenovo.safecenter.notificationintercept.support.ReportSender;
import com.lenovo.safecenter.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import galdevio.event.EventBus;
import galdevio.root.CommandChain;
import galdevio.root.RootManager;
import galdevio.root.RootTransport;
import com.lenovo.safecenter.R;

public final class AdblockerController {
    private Context context;
    private EventBus eventBus;
    /**
     * Created as a DefaultNotifyCleaner on the first startMonitor call and reused after that;
     * stopMonitor does nothing until then.
     */
    private AdDataProvider monitor;
    /**
     * Both reporters are created on first use and kept for later reports.
     */
    private ReportSender notiReporter;
    private ReportSender adReporter;
    private PackageManager packageManager;
    /**
     * Shared by getAdInlineApps, getPermissionItems, getRecordsByPackage and getAllRecords.
     * cancel() sets it, and a builder that is looping breaks out and resets it. A builder that
     * starts later clears it first, so a cancel only stops work already in progress.
     */
    private boolean cancelled;
    private static AdblockerController instance;

    private AdblockerController(Context context) {
        this.context = context;
        eventBus = EventBus.getDefault();
        packageManager = context.getPackageManager();
    }

    /**
     * Returns the shared controller and creates it on the first call; the Context given then is
     * stored, and later Context arguments are ignored.
     */
    public static AdblockerController getInstance(Context context) {
        if (instance == null) {
            instance = new AdblockerController(context);
        }

        return instance;
    }

    /**
     * Subscribes object to the shared default bus so it can receive StopEvent and AdUpdateEvent
     * posts; pair each call with unregister.
     */
    public final void register(Object object) {
        if (eventBus != null) eventBus.register(object);
    }

    public final void unregister(Object object) {
        if (eventBus != null) eventBus.unregister(object);
    }

    /**
     * Reads the pair saved by saveLastAdCounts as {apps, plugins}, with 0 for a key that was never
     * written.
     */
    public final int[] getLastAdCounts() {
        SharedPreferences dfprefs = PreferenceManager.getDefaultSharedPreferences(context);
        int last_ad_apps = dfprefs.getInt("prefs_last_ad_apps", 0);
        int last_ad_plugins = dfprefs.getInt("prefs_last_ad_plugins", 0);

        int[] array = {last_ad_apps, last_ad_plugins};
        return array;
    }

    /**
     * Element 0 is the value of countInterceptedApps, and element 1 is the number of rows whose
     * adInline is nonzero; rows with adInline 1, 0 and 1 give 2. The positions are not the same as
     * in getLastAdCounts.
     */
    public final int[] getCurrentAdCounts() {
        AdApkManager infoDB = new AdApkManager(context);
        List<AdapkBean> findAll = infoDB.getAllApps();
        int numCurPlugins = infoDB.countInterceptedApps();
        infoDB.clearAll();
        int appCount = 0;
        // A null result from getAllApps leaves the second count at 0.
        if (findAll != null) {
            for (AdapkBean bean : findAll) {
                if (bean.getAdInline() != 0) {
                    appCount++;
                }
            }
        }
        int[] array = {numCurPlugins, appCount};

        return array;
    }

    /**
     * commit writes synchronously, so the pair read back by getLastAdCounts is stored before this
     * returns.
     */
    public final void saveLastAdCounts(int numCurApps, int numCurPlugins) {
        SharedPreferences dfprefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = dfprefs.edit();
        edit.putInt("prefs_last_ad_apps", numCurApps);
        edit.putInt("prefs_last_ad_plugins", numCurPlugins);
        edit.commit();
    }

    /**
     * Scans for ad APKs through the monitor; repeated calls reuse the same instance.
     */
    public final void startMonitor() {
        if (monitor == null) {
            monitor = new DefaultNotifyCleaner();
        }
        monitor.getAdApks(context);
    }

    /**
     * Calls clear on the monitor if one exists and keeps the instance, so a later startMonitor
     * reuses it.
     */
    public final void stopMonitor() {
        if (monitor != null) monitor.clear();
    }

    /**
     * Every object registered on the default bus, including those passed to register, gets this
     * StopEvent.
     */
    public final void requestStop() {
        eventBus.post(new StopEvent());
    }

    /**
     * Broadcasts progress, cur out of count, together with the current animation frame, to bus
     * subscribers.
     */
    public final void postUpdate(AnimationFrames entity, int cur, int count) {
        eventBus.post(new AdUpdateEvent(entity, cur, count));
    }

    /**
     * Returns 0 until intercept_new_count is written; resetNewCount sets it back to 0.
     */
    public final int getNewInterceptCount() {
        SharedPreferences dfprefs = PreferenceManager.getDefaultSharedPreferences(context);
        int mRecordcount = dfprefs.getInt("intercept_new_count", 0);
        return mRecordcount;
    }

    /**
     * Only sets the flag; the running list builder sees it at its next loop step and returns a
     * partial list.
     */
    public final void cancel() {
        cancelled = true;
    }

    public final List<AppInfo2> getAdInlineApps() {
        // Clears a cancel left from an earlier call so that it cannot abort this one.
        if (cancelled) cancelled = false;

        List<AppInfo2> newList = new ArrayList<AppInfo2>();
        AdApkManager infoDB = new AdApkManager(context);
        // Selection argument for queryByField, so that only rows whose adInline equals 1 are
        // returned.
        String[] selectArg = {"1"};
        List<AdapkBean> findByCondition = infoDB.queryByField("adInline", selectArg);
        infoDB.clearAll();
        for (AdapkBean bean : findByCondition) {
            if (!cancelled) {
                AppInfo2 mBean = new AppInfo2();
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(bean.getPackageName(), 0);
                    mBean.setIcon(applicationInfo.loadIcon(packageManager));
                    mBean.setLabel(applicationInfo.loadLabel(packageManager).toString());
                    // Counts comma-separated entries, so "a,b,c" gives 3; an empty string still
                    // splits into one element and gives 1.
                    mBean.setCount(bean.getAdPlantName().split(",").length);
                    mBean.setPackageName(applicationInfo.packageName);
                    newList.add(mBean);

                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is not installed is skipped, so the list can be shorter than
                    // the query result.
                    e.printStackTrace();
                }
            } else {
                // A cancel was seen mid-loop: the flag is reset and the items built so far are
                // returned.
                cancelled = false;
                break;
            }
        }

        // Clears a cancel that arrived after the loop finished, so it does not carry over into the
        // next builder.
        if (cancelled) cancelled = false;

        return newList;
    }

    /**
     * Apps whose package is in notifications, whose permission is 1 and that have an entry in the
     * cleaner's content map come first, with their content shown. All other apps follow in sorted
     * order, and packages on the black list are left out.
     */
    public final List<InterceptAppInfo> getPermissionItems(List<String> notifications) {
        if (cancelled) cancelled = false;

        List<InterceptAppInfo> list = new ArrayList<InterceptAppInfo>();
        try {
            List<InterceptAppInfo> onGoingList = new ArrayList<InterceptAppInfo>();
            List<InterceptAppInfo> deprecatedList = new ArrayList<InterceptAppInfo>();
            // If the package has no entry in this map, the app goes into the sorted tail even when
            // it is showing a notification.
            Map<String, String> recordMap = NotificationCleaner.getContentMap();
            InterceptPermissionManager permissionDB = new InterceptPermissionManager(context);
            List<InterceptPermission> findAll = permissionDB.getAdAppPermissions();
            permissionDB.clear();

            // Decoded package names from notifyblack; a missing file gives an empty list, so
            // nothing is filtered.
            List<String> blackFilterList = loadBlackList();
            Log.e("adblock_dev", " AdblockerController blackFilterList == " + blackFilterList.size());
            // Stays open through the loop for the per-package stats and is released after it.
            InterceptRecordManager recordDB = new InterceptRecordManager(context);
            if (findAll != null) {
                for (InterceptPermission permission : findAll) {
                    if (cancelled) {
                        cancelled = false;
                        break;
                    }
                    if (!blackFilterList.contains(permission.getPkgname())) {
                        InterceptAppInfo bean = new InterceptAppInfo();
                        try {
                            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(permission
                                    .getPkgname(), 0);
                            bean.setIcon(applicationInfo.loadIcon(packageManager));
                            bean.setLabel(applicationInfo.loadLabel(packageManager).toString());
                            bean.setPermission(permission.getPermission());
                            bean.setPackageName(permission.getPkgname());
                            // Element 0 of getPackageStats is stored as the notification count.
                            bean.setNotiCount(recordDB.getPackageStats(permission.getPkgname())[0]);
                            String string = recordMap.get(permission.getPkgname());
                            // Example: notifications holds the package, permission is 1 and the
                            // map holds "sale", so the app is shown first with "sale". Permission
                            // 2, which setInterceptEnabled writes when isChecked is false, sends
                            // it to the tail.
                            if (notifications
                                    .contains(permission.getPkgname())
                                    && permission.getPermission() == 1
                                    && string != null) {
                                bean.setShow(true);
                                bean.setContent(string);
                                onGoingList.add(bean);
                            } else {
                                bean.setShow(false);
                                deprecatedList.add(bean);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            recordDB.clear();
            // Only the tail is sorted, by InterceptAppInfo's natural order; the shown part keeps
            // database order.
            Collections.sort(deprecatedList);
            // Results reach list only here, so an exception anywhere above makes the method return
            // an empty list.
            list.addAll(onGoingList);
            list.addAll(deprecatedList);

            onGoingList.clear();
            deprecatedList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cancelled) cancelled = false;

        return list;
    }

    /**
     * Reads one encoded entry per line from notifyblack in the files directory and decodes each
     * with BlackListCodec, using the platform default charset both ways. A missing file gives an
     * empty list, and a read error keeps the lines already read.
     */
    private List<String> loadBlackList() {
        List<String> mList = new ArrayList<String>();
        File file = new File(context.getFilesDir().getAbsolutePath() + "/notifyblack");
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream
                    (file)));
            String line;
            String line1;
            while ((line = reader.readLine()) != null) {
                // Empty lines are skipped instead of being decoded.
                if (!"".equals(line)) {
                    line1 = new String(BlackListCodec.decode(line.getBytes()));
                    mList.add(line1);
                }
            }
            reader.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return mList;
    }

    /**
     * Runs dumpsys notification through the root shell into the file notification in the files
     * directory, then collects package names from its NotificationRecord lines.
     */
    public final List<String> readNotificationPackages() {
        List<String> mNotifications = new ArrayList<String>();
        String filepath = context.getFilesDir().getAbsolutePath() + "/notification";
        // Dump the current notification records to a file through the root shell, then parse it.
        String cmd = "dumpsys notification > " + filepath + "\n";
        // runRootCommand returns true on every path, so this value tells nothing about the
        // outcome; the file is read either way, and a missing file yields an empty list.
        boolean runRootCommand = runRootCommand(cmd);
        new StringBuilder().append(" NotiFragMent dumpsys  notficaiton  ").append(runRootCommand);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    new File(
                            filepath))));
            String line;
            while ((line = reader.readLine()) != null) {
                // Example: a trimmed line starting with NotificationRecord that holds the token
                // "pkg=com.example.app" adds "com.example.app". Every token starting with pkg is
                // taken, and duplicates across records are kept.
                if (line.trim().startsWith("NotificationRecord")) {
                    String[] split = line.split(" ");
                    for (String mSplit : split) {
                        if (mSplit.startsWith("pkg")) {
                            // Keeps the text after the last '='; a token with no '=' is added
                            // whole because lastIndexOf returns -1 and the substring starts at 0.
                            String substring = mSplit.substring(mSplit.lastIndexOf("=") + 1,
                                    mSplit
                                            .length());
                            mNotifications.add(substring);
                        }
                    }
                }
            }
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mNotifications;
    }

    /**
     * Gets the root service from the application context and runs cmd as a one-command chain. With
     * no transport nothing runs, and an IOException is only logged.
     */
    private boolean runRootCommand(String cmd) {
        RootManager rootManager = (RootManager) context.getApplicationContext().getSystemService
                ("galdevio_root");
        RootTransport transport = rootManager.getRootTransport();
        if (transport != null) {
            CommandChain shellCommand = new CommandChain(transport);
            shellCommand.addCommands(new String[]{
                    cmd
            });
            try {
                shellCommand.run().execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Stores permission 1 when isChecked and 2 otherwise, but only for an existing row; a package
     * with no row is left unchanged.
     */
    public final void setInterceptEnabled(boolean isChecked, final String pkgname) {
        InterceptPermissionManager db = new InterceptPermissionManager(context);
        InterceptPermission findByName = db.findByPackage(pkgname);
        if (findByName != null) {
            findByName.setPermission(isChecked ? 1
                    : 2);
            db.update(findByName);
        }
        db.clear();
        if (!isChecked) {
            // Killing the app and clearing its notifications run on a new thread so the caller is
            // not blocked, and they run even when no permission row exists.
            new Thread() {
                @Override
                public void run() {
                    ProcessKiller.killApp(AdblockerController.this.context, true, pkgname);
                    NotificationCleaner.clearPackage(pkgname);
                }
            }.start();
        }
    }

    /**
     * Lists apps that are not system apps and not on the white list, marks each with its state
     * from the app-report table, and sorts them by AdAppInfo's natural order.
     */
    public final List<AdAppInfo> getUserAppItems() {

        List<AdAppInfo> tmpList = new ArrayList<AdAppInfo>();
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
        AppReportManager reportDB = new AppReportManager(context);
        List<AppReportBean> findAll = reportDB.getAll();
        reportDB.clear();
        AppReportBean mReoprtADBean;
        // A null white list, which comes from a missing file, turns this exclusion off.
        List<String> lenovoApks = loadWhiteList(context);
        if (installedApplications != null) {
            for (ApplicationInfo applicationInfo : installedApplications) {
                // Bit 1 of flags is ApplicationInfo.FLAG_SYSTEM, so system apps are skipped.
                if ((applicationInfo.flags & 1) == 0 && (lenovoApks == null || !lenovoApks
                        .contains(applicationInfo.packageName))) {
                    AdAppInfo bean = new AdAppInfo();
                    bean.setIcon(applicationInfo.loadIcon(packageManager));
                    bean.setLabel(applicationInfo.loadLabel(packageManager).toString());
                    bean.setPackageName(applicationInfo.packageName);
                    boolean reported = false;
                    if (findAll != null) {
                        // Only the first report row that matches the package is used.
                        for (AppReportBean aFindAll : findAll) {
                            mReoprtADBean = aFindAll;
                            if (applicationInfo.packageName.equals(mReoprtADBean.getPkgname())) {
                                bean.setAdType(mReoprtADBean.getAdtype());
                                // Ad type 0 gives report count 3, 1 gives 2 and 2 gives 1; any
                                // other type leaves the bean's default count but still marks it
                                // reported.
                                switch (mReoprtADBean.getAdtype()) {
                                    case 0:
                                        bean.setReportCount(3);
                                        break;
                                    case 1:
                                        bean.setReportCount(2);
                                        break;
                                    case 2:
                                        bean.setReportCount(1);
                                        break;
                                    default:
                                        break;
                                }
                                bean.setReported(1);
                                reported = true;
                                break;
                            }
                        }
                    }

                    // Apps with no report row get reported 0 and count 0.
                    if (!reported) {
                        bean.setReported(0);
                        bean.setReportCount(0);
                    }
                    tmpList.add(bean);
                }
            }
        }

        Collections.sort(tmpList);
        return tmpList;
    }

    /**
     * Reads one package name per line from the white-list file in the files directory. It returns
     * null when the file is missing, because the list is created only after the file opens, and a
     * read error returns the lines read so far.
     */
    public static List<String> loadWhiteList(Context context) {
        String fPath = context.getFilesDir().getAbsolutePath() + "/lenovoapks";
        List<String> whiteApps = null;
        String pkgname;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    new File(fPath))));
            whiteApps = new ArrayList<String>();
            while ((pkgname = reader.readLine()) != null) {
                whiteApps.add(pkgname);
            }

            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return whiteApps;
    }

    /**
     * Records an ad report locally, sends it when a network is available, and then writes the send
     * result into the row's reported column.
     */
    public final void reportAd(String pkgname, int adType, int reported) {
        if (adReporter == null) adReporter = new AdReporter(context);

        AppReportBean mReportBean = new AppReportBean();
        mReportBean.setPkgname(pkgname);
        mReportBean.setAdtype(adType);
        AppReportManager reportDB = new AppReportManager(context);
        // reported 1 means a row for this package already exists, so it is updated; otherwise a
        // new row is saved, and the final update below depends on that row being present.
        if (reported == 1) {
            int affect = reportDB.update(mReportBean);
            Log.e("adblock_dev", " reportADApp !" + pkgname + " update affect row  == " + affect);
        } else {
            reportDB.save(mReportBean);
        }
        reportDB.clear();

        // Stays false when offline, so the row ends up marked 0 rather than 1.
        boolean report = false;
        if (NetworkUtils.isNetworkAvailable(context)) {
            report = adReporter.send(pkgname, adType);
        }
        Log.e("adblock_dev", " reportADApp  " + pkgname + " report== " + report);
        if (report) {
            mReportBean.setReported(1);
        } else {
            mReportBean.setReported(0);
        }

        // A fresh manager is used because clear released the first one.
        AppReportManager reportDB2 = new AppReportManager(context);
        reportDB2.update(mReportBean);
        reportDB2.clear();
    }

    /**
     * Returns the installed label, or an empty string for a null or empty name or for a package
     * that is not installed.
     */
    public final String getAppLabel(String pkgname) {
        String s = "";
        if (pkgname != null && !"".equals(pkgname)) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        pkgname, 0);
                s = applicationInfo.loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Turns this package's intercept records into display beans; the icon lookup uses the pkgname
     * argument for every record and falls back to the default icon when the package is gone.
     */
    public final List<NotificationInfo> getRecordsByPackage(String pkgname) {
        if (cancelled) cancelled = false;

        List<NotificationInfo> mList = new ArrayList<NotificationInfo>();
        InterceptRecordManager recordDB = new InterceptRecordManager(context);
        List<InterceptRecord> findAll = recordDB.getRecordsByPackage(pkgname);
        recordDB.clear();
        if (findAll != null) {
            int size = findAll.size();
            for (int i = 0; i < size; i++) {
                if (!cancelled) {
                    InterceptRecord record = findAll.get(i);
                    NotificationInfo bean = new NotificationInfo();
                    bean.setWhen(record.getTimestamp());
                    String applabel = record.getApplabel();
                    Drawable applicationIcon = null;
                    try {
                        applicationIcon = packageManager.getApplicationIcon(pkgname);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Log.e("adblock_dev", " NameNotFoundException !" + pkgname);
                        applicationIcon = context.getResources().getDrawable(R
                                .drawable
                                .defaultIcon);
                    }
                    bean.setSmallIcon(applicationIcon);
                    bean.setContentTitle(applabel);
                    // Empty content shows the noContent string; null content is not equal to ""
                    // and is passed through unchanged.
                    if ("".equals(record.getNotification_content())) {
                        bean.setContentText(context.getString(R.string
                                .noContent));
                    } else {
                        bean.setContentText(record.getNotification_content());
                    }
                    bean.setPackageName(record.getPkgname());
                    bean.setId(record.get_id());
                    bean.setPermission(record.getRecord_permission());
                    bean.setReported(record.getReported());
                    mList.add(bean);
                } else {
                    cancelled = false;
                    break;
                }
            }
        }
        if (cancelled) cancelled = false;

        return mList;
    }

    /**
     * Same conversion as getRecordsByPackage over all records, except that each record's own
     * package is used for the icon lookup.
     */
    public final List<NotificationInfo> getAllRecords() {
        if (cancelled) cancelled = false;

        List<NotificationInfo> mList = new ArrayList<NotificationInfo>();
        InterceptRecordManager recordDB = new InterceptRecordManager(context);
        List<InterceptRecord> findAll = recordDB.getAllRecords();
        recordDB.clear();
        if (findAll != null) {
            int size = findAll.size();
            for (int i = 0; i < size; i++) {
                if (!cancelled) {
                    InterceptRecord record = findAll.get(i);
                    NotificationInfo bean = new NotificationInfo();
                    bean.setWhen(record.getTimestamp());
                    String pkgname = record.getPkgname();
                    String applabel = record.getApplabel();
                    Drawable applicationIcon = null;
                    try {
                        applicationIcon = packageManager.getApplicationIcon(pkgname);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Log.e("adblock_dev", " NameNotFoundException !" + pkgname);
                        applicationIcon = context.getResources().getDrawable(R
                                .drawable
                                .defaultIcon);
                    }
                    bean.setSmallIcon(applicationIcon);
                    bean.setContentTitle(applabel);
                    if ("".equals(record.getNotification_content())) {
                        bean.setContentText(context.getString(R.string
                                .noContent));
                    } else {
                        bean.setContentText(record.getNotification_content());
                    }
                    bean.setPackageName(record.getPkgname());
                    bean.setId(record.get_id());
                    bean.setPermission(record.getRecord_permission());
                    bean.setReported(record.getReported());
                    mList.add(bean);
                } else {
                    cancelled = false;
                    break;
                }
            }
        }
        if (cancelled) cancelled = false;

        return mList;
    }

    /**
     * Deletes every intercept record; any failure is logged and not thrown.
     */
    public final void clearRecords() {
        try {
            InterceptRecordManager recordDB = new InterceptRecordManager(context);
            recordDB.deleteAll();
            recordDB.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one record by id; with no catch here, an exception reaches the caller, unlike in
     * clearRecords.
     */
    public final void deleteRecord(int id) {
        InterceptRecordManager recordDB = new InterceptRecordManager(context);
        recordDB.deleteById(id);
        recordDB.clear();
    }

    /**
     * Marks the record reported in the local table before sending, so it stays marked even if the
     * send fails.
     */
    public final void reportNotification(NotificationInfo notiBean) {

        InterceptRecordManager recordDB = new InterceptRecordManager(context);
        recordDB.markReported(notiBean.getId());
        recordDB.clear();

        if (notiReporter == null) {
            notiReporter = new NotiReporter(context);
        }
        // When online, the content goes straight to the reporter and the send result is not used;
        // otherwise it is stored in the pending report table.
        if (NetworkUtils.isNetworkAvailable(context)) {
            notiReporter.send(notiBean.getPackageName(), notiBean.getContentText());
        } else {
            // Offline: keep the report for a later upload.
            NotiReportManager reportDB = new NotiReportManager(context);
            NotiReportBean bean = new NotiReportBean();
            bean.setPkgname(notiBean.getPackageName());
            // Null content is stored as null rather than as the string "null".
            bean.setContent(notiBean.getContentText() != null ? notiBean.getContentText().toString() : null);
            reportDB.save(bean);
            reportDB.clear();
        }
    }

    /**
     * Sets intercept_new_count back to 0, which getNewInterceptCount then returns.
     */
    public final void resetNewCount() {
        SharedPreferences dfPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = dfPrefs.edit();
        edit.putInt("intercept_new_count", 0);
        edit.commit();
    }

    /**
     * Returns null for a null or empty name, and otherwise whatever findByPackage returns for the
     * package.
     */
    public final AdapkBean getAdapkInfo(String pkgname) {
        if (pkgname != null && !"".equals(pkgname)) {

            AdApkManager infoDB = new AdApkManager(context);
            AdapkBean bean = infoDB.findByPackage(pkgname);
            infoDB.clearAll();
            return bean;
        }
        return null;
    }


}
