/*
 * Takes the package's entry out of InstallHelper.appStates, so its install decisions are applied
 * only once. If the app resolves, AppPermissionUtil writes them into the database that AppDbHelper
 * opens. In every case SafePaymentInstallJudgeService is then started with the package as pkgname.
 */
package com.lenovo.safecenter.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lenovo.install.InstallHelper;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.permission.AppPermissionUtil;
import com.lenovo.safecenter.services.SafePaymentInstallJudgeService;
import com.lenovo.safecenter.util.AppItem;

import java.util.Map;

/**
 * A package was added: the decisions taken for it in the install review go into the permission
 * table, with the suggestion provider's advice, and the app is recorded for payment safety.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		// remove rather than get, so the entry does not linger in the map after the install.
		Map<String, AppItem> states = InstallHelper.appStates.remove(packageName);
		if (states != null) {
			PackageManager pm = context.getPackageManager();
			try {
				// Flags 0, because only the basic ApplicationInfo is needed.
				ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
				AppPermissionUtil.updateAppPermissions(pm, new AppDbHelper(context).getWritableDatabase(),
						context.getContentResolver(), info, states);
			} catch (PackageManager.NameNotFoundException e) {
				// removed again before this ran
			}
		}
		// Also runs for packages that had no install review, when states is null.
		context.startService(new Intent(context, SafePaymentInstallJudgeService.class).putExtra("pkgname", packageName));
	}
}
