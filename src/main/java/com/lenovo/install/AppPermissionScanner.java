/*
 * On a background thread, fills the activity's appItems with one labelled, categorised item for
 * each sensitive permission group the package requests. It first stores the package's getUid value
 * in loadState and the location check result in locationGranted. It then walks the permission list
 * and adds an item for a label only when no item with that label is already present. Finally it
 * either sorts and refreshes the items and posts message 2 to the activity's handler, or posts
 * message 7 when the list is empty.
 */
package com.lenovo.install;

import android.content.Context;
import android.content.pm.PermissionInfo;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.permission.AppPermissionUtil;
import com.lenovo.safecenter.util.AppInfoHelper;
import com.lenovo.safecenter.util.AppItem;

final class AppPermissionScanner extends Thread {
	AppPermissionScanner(InstallActivity install) {
		outer = install;
	}

	@Override
	public final void run() {
		InstallActivity install = outer;
		AppSafeFacade asf = outer.safeFacade;
		// loadState holds whatever AppSafeFacade.getUid returns for the package, and
		// AppStateLoader later compares it with 1.
		install.loadState = AppSafeFacade.getUid(outer.packageName);
		install = outer;
		Context context = outer.context;
		install.locationGranted = AppInstallChecker.check(AppInfoHelper.getPackageManager(), outer.packageName);
		for (PermissionInfo pi : outer.permissions)
		{
			// READ_CONTACTS yields two items, rcontact in category 0 and rcall_logs in category 1.
			// The containsLabel checks keep each label to a single item even if several matching
			// permissions appear.
			if (pi.name.equals("android.permission.READ_CONTACTS") && !InstallActivity.containsLabel(outer.appItems, "rcontact"))
			{
				AppItem as = new AppItem();
				as.packageName = outer.packageName;
				as.label = "rcontact";
				as.category = 0;
				outer.appItems.add(as);
			}
			if (pi.name.equals("android.permission.READ_CONTACTS") && !InstallActivity.containsLabel(outer.appItems, "rcall_logs"))
			{
				AppItem as = new AppItem();
				as.packageName = outer.packageName;
				as.label = "rcall_logs";
				as.category = 1;
				outer.appItems.add(as);
			}
			// Either SMS permission produces readmessage, and READ_SMS alone also adds readmms.
			// Both items use category 2, so two items can share one category.
			if ((pi.name.equals("android.permission.READ_SMS") || pi.name.equals("android.permission.RECEIVE_SMS")) && !InstallActivity.containsLabel(outer.appItems, "readmessage"))
			{
				AppItem as = new AppItem();
				as.packageName = outer.packageName;
				as.label = "readmessage";
				as.category = 2;
				outer.appItems.add(as);
			}
			if (pi.name.equals("android.permission.READ_SMS") && !InstallActivity.containsLabel(outer.appItems, "readmms"))
			{
				AppItem as = new AppItem();
				as.packageName = outer.packageName;
				as.label = "readmms";
				as.category = 2;
				outer.appItems.add(as);
			}
			// Location items are added only when the check above returned false, and any of the
			// three location permissions produces a single location item in category 3.
			if (!outer.locationGranted && (pi.name.equals("android.permission.ACCESS_COARSE_LOCATION") || pi.name.equals("android.permission.ACCESS_FINE_LOCATION") || pi.name.equals("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS")) && !InstallActivity.containsLabel(outer.appItems, "location"))
			{
				AppItem as = new AppItem();
				as.packageName = outer.packageName;
				as.label = "location";
				as.category = 3;
				outer.appItems.add(as);
			}
			if (pi.name.equals("android.permission.RECORD_AUDIO") && !InstallActivity.containsLabel(outer.appItems, "record"))
			{
				AppItem as = new AppItem();
				as.packageName = outer.packageName;
				as.label = "record";
				as.category = 4;
				outer.appItems.add(as);
			}
			if (pi.name.equals("android.permission.CAMERA") && !InstallActivity.containsLabel(outer.appItems, "camera"))
			{
				AppItem as = new AppItem();
				as.packageName = outer.packageName;
				as.label = "camera";
				as.category = 5;
				outer.appItems.add(as);
			}
			// Both call permissions collapse into one call_phone item in category 6.
			if ((pi.name.equals("android.permission.CALL_PHONE") || pi.name.equals("android.permission.CALL_PRIVILEGED")) && !InstallActivity.containsLabel(outer.appItems, "call_phone"))
			{
				AppItem as = new AppItem();
				as.packageName = outer.packageName;
				as.label = "call_phone";
				as.category = 6;
				outer.appItems.add(as);
			}
			if (pi.name.equals("android.permission.SEND_SMS") && !InstallActivity.containsLabel(outer.appItems, "sendmessage"))
			{
				AppItem as = new AppItem();
				as.packageName = outer.packageName;
				as.label = "sendmessage";
				as.category = 7;
				outer.appItems.add(as);
			}
		}
		// The size check covers the whole list, not just the items added here. For example, an app
		// requesting only CAMERA and SEND_SMS adds categories 5 and 7, so message 2 is posted. If
		// the list started empty and no permission matched, message 7 is posted.
		if (outer.appItems.size() > 0) {
			AppPermissionUtil.sortByTrust(outer.appItems);
			AppSafeFacade facade = outer.safeFacade;
			AppSafeFacade.refreshApps(outer.appItems);
			outer.handler.sendMessage(outer.handler.obtainMessage(2));
		} else {
			outer.handler.sendMessage(outer.handler.obtainMessage(7));
		}
	}

	final InstallActivity outer;
}
