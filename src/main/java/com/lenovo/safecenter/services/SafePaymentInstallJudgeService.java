/*
 * Records one installed app in the user-app store with its label, package name, MD5 and APK size.
 * onStart reads the pkgname extra and builds the record store, then a new background thread does
 * the lookup and hashing and stops the service once the record is saved.
 */
package com.lenovo.safecenter.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.safecenter.adapter.AppRecordStore;
import com.lenovo.safecenter.adapter.ContextHolder;
import com.lenovo.safecenter.permission.AppInstallChecker;

import java.io.File;

public class SafePaymentInstallJudgeService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		Log.i("ydp", "add app md5 service");
		
		// The starting intent must carry an extras bundle with pkgname; getExtras() returns null
		// when it has none.
		packageName = intent.getExtras().getString("pkgname");
		recorder = new AppRecordStore(new ContextHolder(getApplicationContext()));
				
		// Lookup, icon loading and MD5 hashing of the APK run off the main thread.
		new Thread() {
			public void run() {
				recordInstalledApp(packageName);
			}
		}.start();	
		
	}
	
	private String packageName;
	private String appLabel;
	private AppRecordStore recorder;
	
	public final void recordInstalledApp(String pName) {
		try {
			ApplicationInfo mAppInfo = getPackageManager().getApplicationInfo(pName, PackageManager.GET_UNINSTALLED_PACKAGES);
			// The label is kept in a field, and the icon loaded on the next line is not kept.
			appLabel = mAppInfo.loadLabel(SafePaymentInstallJudgeService.this.getPackageManager()).toString();
			mAppInfo.loadIcon(SafePaymentInstallJudgeService.this.getPackageManager());
			String md5 = AppInstallChecker.computeMd5(SafePaymentInstallJudgeService.this, pName);
			File apkFile = new File(mAppInfo.sourceDir);
			// Size in bytes of the APK at sourceDir, stored as a decimal string.
			long filesize = apkFile.length();
			recorder.saveUserApp(appLabel, pName, md5, String.valueOf(filesize), "true", "true");
			// Reached only when the record was saved; after any exception the service is left
			// running.
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}				
		
	}

}
