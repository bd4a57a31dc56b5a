/*
 * Holds one ApkDownloader per service instance, created and started on the first start command;
 * later start commands while the service lives do nothing. Both the success and the failure
 * callback stop the service, and START_NOT_STICKY keeps the system from restarting it after it is
 * killed.
 */
package com.lenovo.safecenter.utils.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Fetches the newest build of this app itself ("self" channel) in the background, after the
 * app-lock download service has finished, and stops when the download ends either way.
 */
public class ZendeRenDownLoadApk extends Service {
	private ApkDownloader downloader;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (downloader == null) {
			// Version 0 and channel "self" are what the query sends; ApkDownloader ignores the
			// three flags.
			downloader = new ApkDownloader(this, getPackageName(), 0, "self", false, true, true,
					new ApkDownloader.DownloadListener() {
						public void onQueryResponse(String response) {
							Log.i("ZendeRenDownLoadApk", "query: " + response);
						}

						public void onDownloadComplete(String apkPath) {
							Log.i("ZendeRenDownLoadApk", "downloaded: " + apkPath);
							// stopSelf is called from the download thread.
							stopSelf();
						}

						public void onDownloadException(int code) {
							Log.i("ZendeRenDownLoadApk", "failed: " + code);
							stopSelf();
						}

						public void onInstallComplete() {
						}
					});
			downloader.start();
		}
		return START_NOT_STICKY;
	}
}
