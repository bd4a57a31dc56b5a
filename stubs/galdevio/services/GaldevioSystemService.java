/*
 * Stand-in for the vendor's privileged system service that galdevio reaches as the ServiceManager
 * service "lenovo" (IGaldevioService, with its IGaldevioNetworkStatsService), and for the root
 * shell behind it. A run puts it in place the way the host registers it, e.g. under Robolectric:
 *     ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, new GaldevioSystemService(app));
 * Each operation is done through the public Android API where one exists; what can't be done
 * from an app is written to records() and reported to the caller as failed.
 * It also stands in for the device's notification service as far as the root shell reaches it:
 * the notifications other apps post (postNotification), their dump and their cancelling.
 */
package galdevio.services;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.usage.NetworkStats.Bucket;
import android.app.usage.NetworkStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GaldevioSystemService extends IGaldevioService.Stub {
    /** PackageManager's result codes that the observers read. */
    static final int SUCCEEDED = 1;
    static final int FAILED = -110;
    static final int DELETE_FAILED = -1;

    private final Context context;
    private final List<String> records = new ArrayList<String>();
    private final NetStats netStats = new NetStats();
    /** The notifications on show: package, id, title, text. */
    private final List<String[]> notifications = new ArrayList<String[]>();

    public GaldevioSystemService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** What was asked and could not be done here. */
    public synchronized List<String> records() {
        return new ArrayList<String>(records);
    }

    private synchronized void record(String what) {
        records.add(what);
    }

    @Override
    public void forceStopPackage(String packageName) {
        // force-stop is for the system; an app can end only the background processes
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
        record("forceStopPackage " + packageName + ": only background processes killed");
    }

    @Override
    public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
        context.getPackageManager().setApplicationEnabledSetting(packageName, newState, flags);
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        context.getPackageManager().setComponentEnabledSetting(componentName, newState, flags);
    }

    @Override
    public void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
        context.getPackageManager().addPreferredActivity(filter, match, set, activity);
    }

    /**
     * The package is handed to the platform's package installer; the observer hears the result
     * that the platform gives for the session (on the main thread), or a failure at once when
     * the file is no package or can't be handed over.
     */
    @Override
    public void installPackage(Uri packageURI, final IGaldevioPackageInstallObserver observer, int flags,
                               String installerPackageName) throws RemoteException {
        String packageName = null;
        int result = FAILED;
        try {
            File apk = new File(packageURI.getPath());
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
            if (info == null) {
                record("installPackage " + packageURI + ": not a package archive");
            } else {
                packageName = info.packageName;
                final PackageInstaller installer = context.getPackageManager().getPackageInstaller();
                PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                params.setAppPackageName(packageName);
                final int id = installer.createSession(params);
                final String name = packageName;
                installer.registerSessionCallback(new PackageInstaller.SessionCallback() {
                    @Override
                    public void onFinished(int sessionId, boolean success) {
                        if (sessionId == id) {
                            installer.unregisterSessionCallback(this);
                            installed(observer, name, success ? SUCCEEDED : FAILED);
                        }
                    }

                    @Override
                    public void onCreated(int sessionId) {
                    }

                    @Override
                    public void onBadgingChanged(int sessionId) {
                    }

                    @Override
                    public void onActiveChanged(int sessionId, boolean active) {
                    }

                    @Override
                    public void onProgressChanged(int sessionId, float progress) {
                    }
                }, new Handler(Looper.getMainLooper()));
                PackageInstaller.Session session = installer.openSession(id);
                InputStream in = new FileInputStream(apk);
                OutputStream out = session.openWrite(packageName, 0, apk.length());
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
                out.close();
                in.close();
                session.commit(PendingIntent.getBroadcast(context, 0, new Intent("galdevio.services.INSTALLED"),
                        PendingIntent.FLAG_IMMUTABLE).getIntentSender());
                session.close();
                return;
            }
        } catch (IOException e) {
            record("installPackage " + packageURI + ": " + e);
        }
        installed(observer, packageName, result);
    }

    private void installed(IGaldevioPackageInstallObserver observer, String packageName, int result) {
        try {
            if (observer != null) {
                observer.packageInstalled(packageName, result);
            }
        } catch (RemoteException e) {
            record("installPackage " + packageName + ": " + e);
        }
    }

    @Override
    public void deleteApplicationCacheFiles(String packageName, IGaldevioPackageDataObserver observer) throws RemoteException {
        boolean done = false;
        if (context.getPackageName().equals(packageName)) {
            done = deleteChildren(context.getCacheDir());
        } else {
            record("deleteApplicationCacheFiles " + packageName + ": another app's cache is out of reach");
        }
        if (observer != null) {
            observer.onRemoveCompleted(packageName, done);
        }
    }

    private static boolean deleteChildren(File dir) {
        boolean done = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    done &= deleteChildren(file);
                }
                done &= file.delete();
            }
        }
        return done;
    }

    @Override
    public void movePackage(String packageName, IGaldevioPackageMoveObserver observer, int flags) throws RemoteException {
        record("movePackage " + packageName + ": no public API moves an app");
        if (observer != null) {
            observer.packageMoved(packageName, FAILED);
        }
    }

    /**
     * The platform's package installer removes the package; the observer hears the status that
     * it reports (on the main thread).
     */
    @Override
    public void deletePackage(final String packageName, final IGaldevioPackageDeleteObserver observer, int flags) {
        String action = "galdevio.services.DELETED." + packageName;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent status) {
                context.unregisterReceiver(this);
                try {
                    if (observer != null) {
                        observer.packageDeleted(packageName, status.getIntExtra(PackageInstaller.EXTRA_STATUS,
                                PackageInstaller.STATUS_FAILURE) == PackageInstaller.STATUS_SUCCESS ? SUCCEEDED : DELETE_FAILED);
                    }
                } catch (RemoteException e) {
                    record("deletePackage " + packageName + ": " + e);
                }
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        // mutable, so that the platform can add its status
        context.getPackageManager().getPackageInstaller().uninstall(packageName, PendingIntent.getBroadcast(context, 0,
                new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE).getIntentSender());
    }

    @Override
    public IBinder getNetStatsService() {
        return netStats;
    }

    @Override
    public int getVersionCode() {
        return 13;
    }

    /**
     * The device's root shell. The package manager's "pm enable|disable PACKAGE/CLASS" is done
     * through the public API; there is no device shell here, so any other line is recorded as not
     * run (it is never handed to the shell of the machine this runs on).
     */
    @Override
    public void runCommands(String[] lines) throws RemoteException {
        for (String line : lines) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 3 && words[0].equals("pm") && (words[1].equals("enable") || words[1].equals("disable"))
                    && ComponentName.unflattenFromString(words[2]) != null) {
                setComponentEnabledSetting(ComponentName.unflattenFromString(words[2]), words[1].equals("enable")
                        ? android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                continue;
            }
            if (line.startsWith("dumpsys notification > ")) {
                dumpNotifications(line.substring("dumpsys notification > ".length()).trim());
                continue;
            }
            if (words.length == 8 && line.startsWith("service call notification 1 s16 ")) {
                cancelNotifications(words[5], null); // cancelAllNotifications(pkg, userId)
                continue;
            }
            record("runCommands " + line + ": no device shell, not run");
        }
    }

    /**
     * The device's notification service: another app posts a notification (the input a run or a
     * test gives). It is kept in place of the package's one with that id, and the security app is
     * told that a notification is on show: the intercept broadcast its NotificationReceiver takes,
     * action 1.
     */
    public void postNotification(String packageName, int id, String title, String text) {
        cancelNotifications(packageName, String.valueOf(id));
        synchronized (notifications) {
            notifications.add(new String[]{packageName, String.valueOf(id), title, text});
        }
        context.sendBroadcast(new Intent("com.lenovo.safecenter.notification.intercept")
                .setPackage(context.getPackageName()).putExtra("action", 1));
    }

    /** The packages of the notifications on show, one entry each. */
    public List<String> notificationPackages() {
        List<String> packages = new ArrayList<String>();
        synchronized (notifications) {
            for (String[] notification : notifications) {
                packages.add(notification[0]);
            }
        }
        return packages;
    }

    /** Removes the package's notifications, all of them when id is null. */
    private void cancelNotifications(String packageName, String id) {
        synchronized (notifications) {
            for (java.util.Iterator<String[]> i = notifications.iterator(); i.hasNext(); ) {
                String[] notification = i.next();
                if (notification[0].equals(packageName) && (id == null || notification[1].equals(id))) {
                    i.remove();
                }
            }
        }
    }

    /** "dumpsys notification" into a file of the app: one NotificationRecord, with its extras, per notification. */
    private void dumpNotifications(String path) {
        try {
            File file = new File(path);
            if (!file.getCanonicalPath().startsWith(context.getDataDir().getCanonicalPath() + File.separator)) {
                record("dumpsys notification > " + path + ": only a file of the app is written here");
                return;
            }
            StringBuilder dump = new StringBuilder("Current Notification Manager state:\n  Notification List:\n");
            synchronized (notifications) {
                for (String[] n : notifications) {
                    dump.append(String.format("    NotificationRecord(0x%08x: pkg=%s user=UserHandle{0} id=%s tag=null)\n"
                            + "      extras={\n        android.title=String (%s)\n        android.text=String (%s)\n      }\n",
                            System.identityHashCode(n), n[0], n[1], n[2], n[3]));
                }
            }
            OutputStream out = new java.io.FileOutputStream(file);
            out.write(dump.toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            record("dumpsys notification > " + path + ": " + e);
        }
    }

    /** Network statistics from NetworkStatsManager, the public view of the platform's counters. */
    private final class NetStats extends IGaldevioNetworkStatsService.Stub {
        @Override
        public void forceUpdate() {
            record("forceUpdate: the platform updates its statistics itself");
        }

        @Override
        public NetworkStats getSummaryForNetwork(NetworkTemplate template, long start, long end) throws RemoteException {
            NetworkStats stats = new NetworkStats(SystemClock.elapsedRealtime(), 1);
            try {
                Bucket bucket = manager().querySummaryForDevice(networkType(template), template.getSubscriberIds().isEmpty()
                        ? null : template.getSubscriberIds().iterator().next(), start, end);
                stats = stats.addEntry(new NetworkStats.Entry(null, NetworkStats.UID_ALL, NetworkStats.SET_DEFAULT,
                        NetworkStats.TAG_NONE, NetworkStats.METERED_ALL, NetworkStats.ROAMING_ALL,
                        NetworkStats.DEFAULT_NETWORK_ALL, bucket.getRxBytes(), bucket.getRxPackets(), bucket.getTxBytes(),
                        bucket.getTxPackets(), 0));
            } catch (RuntimeException e) {
                record("getSummaryForNetwork: " + e);
            }
            return stats;
        }

        @Override
        public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean includeTags)
                throws RemoteException {
            NetworkStats stats = new NetworkStats(SystemClock.elapsedRealtime(), 10);
            try {
                android.app.usage.NetworkStats buckets = manager().querySummary(networkType(template),
                        template.getSubscriberIds().isEmpty() ? null : template.getSubscriberIds().iterator().next(),
                        start, end);
                Bucket bucket = new Bucket();
                while (buckets.getNextBucket(bucket)) {
                    stats = stats.addEntry(new NetworkStats.Entry(null, bucket.getUid(), NetworkStats.SET_DEFAULT,
                            NetworkStats.TAG_NONE, NetworkStats.METERED_ALL, NetworkStats.ROAMING_ALL,
                        NetworkStats.DEFAULT_NETWORK_ALL, bucket.getRxBytes(), bucket.getRxPackets(), bucket.getTxBytes(),
                            bucket.getTxPackets(), 0));
                }
                buckets.close();
            } catch (RuntimeException e) {
                record("getSummaryForAllUid: " + e);
            }
            return stats;
        }

        private NetworkStatsManager manager() {
            return (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        }

        private int networkType(NetworkTemplate template) {
            return template.getMatchRule() == NetworkTemplate.MATCH_WIFI ? ConnectivityManager.TYPE_WIFI
                    : ConnectivityManager.TYPE_MOBILE;
        }
    }
}
