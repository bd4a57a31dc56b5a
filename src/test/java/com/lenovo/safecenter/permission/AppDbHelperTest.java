/*
 * Robolectric test of AppDbHelper's permission-based app lists. Three packages with chosen
 * requested permissions are installed into the shadow package manager. The test reads the privacy
 * and sendmessage lists and their allowed counts. It then denies every privacy item and checks
 * through a fresh helper that the denial persisted.
 */
package com.lenovo.safecenter.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lenovo.safecenter.util.AppItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The privacy rule the health check scores with: apps found by the permissions they request. */
@RunWith(RobolectricTestRunner.class)
public class AppDbHelperTest {

	/**
	 * Builds a PackageInfo with the requested permissions and the uid. FLAG_SYSTEM is set only
	 * when system is true.
	 */
	private static void install(Application app, String pkg, int uid, boolean system, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.uid = uid;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void privacyAppsAreListedCountedAndDenied() {
		Application app = RuntimeEnvironment.getApplication();
		install(app, "com.example.reader", 10101, false, "android.permission.READ_CONTACTS", "android.permission.CAMERA");
		install(app, "com.example.sender", 10102, false, "android.permission.SEND_SMS");
		install(app, "com.example.system", 10103, true, "android.permission.READ_CONTACTS");

		AppDbHelper helper = new AppDbHelper(app);
		ArrayList<AppItem> privacy = helper.getAppList(app, "privacy", false);
		// reader: rcontact, rcall_logs, camera; the system app (white list, trusted): rcontact, rcall_logs
		assertEquals(5, privacy.size());
		// Of the five privacy items, just one counts as allowed.
		assertEquals(1, helper.countPrivacyApps(app, privacy));
		// sending SMS starts at "ask", so no app is counted as allowed to send
		assertEquals(0, helper.countPrivacyApps(app, helper.getAppList(app, "sendmessage", false)));

		// Denies every privacy item. The new helper below proves the change is persisted rather
		// than held in memory.
		helper.setAppsChecked(app, privacy, false);
		ArrayList<AppItem> again = new AppDbHelper(app).getAppList(app, "privacy", false);
		assertEquals(0, helper.countPrivacyApps(app, again));
		assertEquals(3, helper.getAppList(app, "privacy", true).size());
		for (AppItem item : again) {
			// After the denial, items whose installTime is 1 have size 0 and all others size 1.
			// The message names the failing package and label.
			assertEquals(item.packageName + " " + item.label, item.installTime == 1 ? 0 : 1, item.size);
		}
	}
}
