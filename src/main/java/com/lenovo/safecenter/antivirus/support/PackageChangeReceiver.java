/*
 * Reads the package name from the intent's package: URI. An install starts InstallJudgeService
 * with the package as pkgname, when Const allows auto scan. An uninstall removes the package's
 * rows from both antivirus tables.
 */
package com.lenovo.safecenter.antivirus.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.mode.AppScanInfo;
import com.lenovo.safecenter.utils.Const;

/**
 * A newly installed app is scanned by InstallJudgeService while auto scan is on; an uninstalled
 * app's virus record and app info are dropped.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without data has no package to act on.
		if (intent.getData() == null) {
			return;
		}
		String packageName = intent.getData().getSchemeSpecificPart();
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			if (Const.isAutoScanEnabled(context)) {
				context.startService(new Intent(context, InstallJudgeService.class).putExtra("pkgname", packageName));
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			// An update sends a removal with EXTRA_REPLACING true, and those are skipped so an app
			// that stays installed keeps its records. deleteVirusApp takes an AppScanInfo, so a
			// bare one carries just the package.
			AppScanInfo app = new AppScanInfo();
			app.packageName = packageName;
			AntivirusDb.getInstance(context);
			AntivirusDb.deleteVirusApp(app);
			AntivirusDb.deleteAppInfo(packageName);
		}
	}
}
