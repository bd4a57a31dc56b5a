/*
 * Runs as a started service that downloads the AppLock package com.lenovo.safebox, but only when
 * that package is installed and the device is on Wi-Fi. It uses an ApkDownloader that reports to
 * AppLockDownloadListener. With no network, or a network without Wi-Fi, it stops at once.
 * Otherwise the listener stops it once a download completes or throws, and onDestroy then starts
 * ZendeRenDownLoadApk.
 */
package com.lenovo.safecenter.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.lps.sus.control.SusState;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.lenovo.safecenter.utils.update.ApkDownloader;
import com.lenovo.safecenter.utils.update.ZendeRenDownLoadApk;

public class AppLockApkDownloadService extends Service {
    /**
     * Assigned in onStartCommand before the downloader starts, so it is set by the time the
     * listener reads or writes the saved APK path through it.
     */
    SharedPreferences preferences;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("AppLockApkDownloadService", "onCreate");
    }

    private ApkDownloader apkDownloader;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("AppLockApkDownloadService", "onStartCommand");

        boolean appLockInstalled = AppInstallChecker.isInstalled(this, "com.lenovo.safebox");
        if (appLockInstalled && NetworkUtils.isNetworkAvailable(this)) {

            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (NetworkUtils.isWifiConnected(this)) {
                // Created once and kept across later start commands, so repeated starts reuse the
                // same downloader and listener.
                if (null == apkDownloader) {
                    apkDownloader = new ApkDownloader(this, "com.lenovo.safebox", 0, "self", false, true,
                            true,
                            new AppLockDownloadListener(this));
                }
                apkDownloader.start(true,
                        false, false);
            } else {
                stopServiceSafely();
            }
        } else {
            stopServiceSafely();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called from both early exits in onStartCommand and from the listener's download-complete and
     * download-exception callbacks.
     */
    final void stopServiceSafely() {
        Log.i("AppLockApkDownloadService", "stopSelf");

        stopSelf();
        SusState.reset();
    }

    @Override
    public void onDestroy() {
        // Every stop, including the early exits, ends here and starts ZendeRenDownLoadApk.
        startService(new Intent(this, ZendeRenDownLoadApk.class));
        super.onDestroy();
    }
}
