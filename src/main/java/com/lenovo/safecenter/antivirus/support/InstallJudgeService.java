/*
 * Scans each newly installed package in the background and reports the verdict. onStart queues the
 * package name, then starts a thread that holds SecurityService.scanLock, so it waits for any
 * other holder of that lock. That thread calls scanPackage, which runs the scanner, stores the app
 * record and posts message 2. The handler runs on the thread that created the service; it logs the
 * verdict, raises an alert or notification, drops the package from pendingPackages, clears
 * ScanState.scanning and stops the service once the queue is empty. onDestroy broadcasts the last
 * package handled.
 */
package com.lenovo.safecenter.antivirus.support;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.state.ScanState;
import com.lenovo.safecenter.antivirus.mode.AppScanInfo;
import com.lenovo.safecenter.antivirus.scan.ScanFactory;
import com.lenovo.safecenter.antivirus.settings.AntivirusSettings;
import com.lenovo.safecenter.services.SecurityService;
import com.lenovo.safecenter.utils.EventNotifier;

import java.util.ArrayList;
import java.util.List;

import galdevio.event.EventBus;
import zenderen.baseui.notification.NotificationHelper;
import com.lenovo.safecenter.R;

public class InstallJudgeService extends Service {
    /**
     * Names of packages started but not yet handled; null until the first start and set back to
     * null once it empties.
     */
    private List<String> pendingPackages = null;
    /**
     * Written by each scan thread and read by onDestroy, so it holds whichever name was set last.
     */
    String currentPackage;
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2 carries the AppScanInfo from scanPackage; threatType 1 is treated as a
                // threat, and any other value is logged as safe.
                case 2:
                    AppScanInfo result = (AppScanInfo) msg.obj;
                    if (result.threatType == 1) {
                        AntivirusDb.getInstance(InstallJudgeService.this).insertVirusLog(String.format(InstallJudgeService.this.getString(R.string.installVirusLog), result.softName), String.valueOf(System.currentTimeMillis()), "1");
                        AntivirusDb.getInstance(InstallJudgeService.this).insertOrUpdateVirusApp(result);
                        // The alert event goes out only when net scan is on and no full scan is
                        // running, while the virus app record and the EventNotifier call happen
                        // regardless.
                        if (new AntivirusSettings(InstallJudgeService.this).isNetScanEnabled()) {
                            Log.i("result", result.packageName + "==" + result.virusName + result.description);
                            Log.i("result", ScanState.scanning + "====");
                            if (!ScanState.scanning) {
                                Event event = new Event(InstallJudgeService.this.getApplicationContext(), Event.EventType.SHOW_ANTI_VIRUS_NOTIF_ACTIVITY);
                                event.putString("packageName", result.packageName);
                                event.putString("message", result.description);
                                event.putString("virusname", result.virusName);
                                event.putString("virustype", "2");
                                EventBus.getDefault().post(event);
                            }
                        }
                        EventNotifier.getInstance().onVirusFound();
                    } else {
                        AntivirusDb.getInstance(InstallJudgeService.this).insertVirusLog(String.format(InstallJudgeService.this.getString(R.string.installSafeLog), result.softName), String.valueOf(System.currentTimeMillis()), "0");
                        if (new AntivirusSettings(InstallJudgeService.this).isNetScanEnabled() && !ScanState.scanning) {
                            NotificationHelper.notifyVirusScan(InstallJudgeService.this, "0", result.packageName, "\"" + result.softName + "\" ");
                            // Message 6, two seconds later, cancels notification 272 and stops the
                            // service.
                            InstallJudgeService.this.handler.sendEmptyMessageDelayed(6, 2000);
                        }
                    }
                    InstallJudgeService.this.removePending(result.packageName);
                    // Cleared for every result, threat or safe, after the package has left the
                    // queue.
                    ScanState.scanning = false;
                    // Stops only when the list exists and is empty; for example, two installs
                    // queued and one handled leaves size 1, so the service keeps running.
                    if (InstallJudgeService.this.pendingPackages != null && InstallJudgeService.this.pendingPackages.size() == 0) {
                        InstallJudgeService.this.pendingPackages = null;
                        InstallJudgeService.this.stopSelf();
                        return;
                    }
                    return;
                case 6:
                    NotificationHelper.cancelNotification(InstallJudgeService.this, 272);
                    InstallJudgeService.this.stopSelf();
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Sends action 6 with the last scanned package, which is null if no scan thread ever set
        // it.
        Intent intentCb = new Intent("com.lenovo.safecenter.notification.intercept");
        intentCb.putExtra("action", 6);
        intentCb.putExtra("pkgname", this.currentPackage);
        sendBroadcast(intentCb);
        super.onDestroy();
    }

    /**
     * Runs on the worker thread; if scanning or storing throws, the exception is only printed and
     * no message 2 is sent, so the package stays pending and the handler never removes it.
     */
    public final void scanPackage(String packageName) {
        try {
            AppScanInfo entity = ScanFactory.create().scanPackage(packageName);
            AntivirusDb.getInstance(this).insertOrUpdateAppInfo(entity);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = entity;
            this.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        super.onStart(intent, startId);
        // Queued before the worker thread starts, so the name is already pending when message 2
        // removes it.
        enqueuePackage(intent);
        new Thread() {
            @Override
            public final void run() {
                synchronized (SecurityService.scanLock) {
                    try {
                        // A null intent or missing extras throws here and ends the thread without
                        // a scan; a missing pkgname key gives null, which also skips the scan.
                        InstallJudgeService.this.currentPackage = intent.getExtras().getString("pkgname");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (InstallJudgeService.this.currentPackage != null) {
                        InstallJudgeService.this.scanPackage(InstallJudgeService.this.currentPackage);
                    }
                }
            }
        }.start();
    }

    /**
     * Creates the list lazily; a start whose intent has extras but no pkgname adds a null entry.
     */
    private synchronized void enqueuePackage(Intent intent) {
        if (this.pendingPackages == null) {
            this.pendingPackages = new ArrayList<>();
        }
        if (!(intent == null || intent.getExtras() == null)) {
            this.pendingPackages.add(intent.getExtras().getString("pkgname"));
        }
    }

    /**
     * List.remove drops only the first matching entry, so a package queued twice stays pending
     * once.
     */
    public final synchronized void removePending(String packageName) {
        if (this.pendingPackages != null) {
            this.pendingPackages.remove(packageName);
        }
    }
}
