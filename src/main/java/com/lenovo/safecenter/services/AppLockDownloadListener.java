/*
 * Handles ApkDownloader callbacks for the AppLock package on behalf of AppLockApkDownloadService.
 * Query responses and install completion are only logged. A finished download is checked with
 * ApkChecker, and its path is kept in or cleared from the service's preferences. A finished
 * download and a download exception both stop the service.
 */
package com.lenovo.safecenter.services;

import android.util.Log;

import com.lenovo.safecenter.utils.ApkChecker;
import com.lenovo.safecenter.utils.update.ApkDownloader;

import java.io.File;

final class AppLockDownloadListener implements ApkDownloader.DownloadListener {
    /**
     * Gives access to the service's preferences, which onStartCommand sets before the download
     * begins, and to stopServiceSafely.
     */
    final AppLockApkDownloadService outerService;

    AppLockDownloadListener(AppLockApkDownloadService appLockApkDownloadService) {
        this.outerService = appLockApkDownloadService;
    }

    @Override
    public final void onQueryResponse(String s) {
        Log.i("AppLockApkDownloadService", "downloadActivity onQueryResp:" + s);
    }

    @Override
    public final void onDownloadComplete(String apkPath) {
        Log.i("AppLockApkDownloadService", "downloadActivity onDownLoadComplete:" + apkPath);
        // A download that fails the check is dropped with any APK path saved before; a passing
        // one saves this path, so the update dialog offers to install it.
        boolean onInstallComplete = !ApkChecker.isApkValid(outerService, apkPath,
                "com.lenovo.safebox");

        // Holds true only when ApkChecker.isApkValid returned false for apkPath.
        if (onInstallComplete) {
            Log.i("AppLockApkDownloadService", " onInstallComplete=" + true);
            // The file removed is the one saved by an earlier passing download, not the new
            // apkPath, and the key is cleared only if that file still exists.
            File deleteFile = new File(outerService.preferences.getString("update_AppLock_apk_path", ""));
            if (deleteFile.exists()) {
                deleteFile.delete();
                outerService.preferences.edit().remove("update_AppLock_apk_path").commit();
            }

        } else {
            Log.i("AppLockApkDownloadService", " onInstallComplete=" + false);
            outerService.preferences.edit().putString("update_AppLock_apk_path",
                    apkPath).commit();
        }
        // Runs after either branch, so every completed download ends the service.
        outerService.stopServiceSafely();
    }

    @Override
    public final void onDownloadException(int reasonCode) {
        Log.i("AppLockApkDownloadService", "downloadActivity onDownLoadException:" + reasonCode);
        outerService.stopServiceSafely();
    }

    @Override
    public final void onInstallComplete() {
        Log.i("AppLockApkDownloadService", "downloadActivity onInstallComplete:" + true);
    }
}
