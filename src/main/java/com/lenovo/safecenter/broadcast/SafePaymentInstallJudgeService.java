/*
 * Saves a record for one installed package. onStart reads the package name from the "pkgname"
 * extra and builds the record store, then a new thread looks up the app's label, MD5 and APK size
 * and saves them with two "true" flags. Any exception is printed and skips stopSelf.
 */
package com.lenovo.safecenter.broadcast;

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

	private AppRecordStore di;
	private String app_name;
	private String pkgName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("ydp","add app md5 service");
		super.onStart(intent, startId);
		pkgName = intent.getExtras().getString("pkgname");
		
		di = new AppRecordStore(new ContextHolder(getApplicationContext()));
		new Thread(){
			public void run() {
				init(pkgName);
			}
		}.start();
	}
	
	
	public void init(String pName){
		try {
			// An unknown package name throws NameNotFoundException, which the catch below prints.
			ApplicationInfo mAppInfo = getPackageManager().getApplicationInfo(pName, PackageManager.GET_UNINSTALLED_PACKAGES);
			app_name = mAppInfo.loadLabel(
					getPackageManager()).toString();
			mAppInfo.loadIcon(getPackageManager());
			String md5 = AppInstallChecker.computeMd5(this, pName);
			File file = new File(mAppInfo.sourceDir);
			// Size in bytes of the APK at sourceDir; File.length() gives 0 for a missing file, so
			// "0" would be stored.
			long filesize = file.length();
			di.saveUserApp(
					app_name, pName,
					md5, String.valueOf(filesize),
					"true","true");
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
