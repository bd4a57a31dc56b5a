/*
 * Besides its own test, holds helpers the other tests in this package share. install puts a fake
 * package into the shadow package manager, findList walks a view tree for ListViews, deliver hands
 * a broadcast to manifest receivers, and waitFor polls for background loads. The test installs two
 * apps and opens the overview. It checks the counts on the SMS row and the app list, follows both
 * list clicks to the screens they start, and sends the refresh broadcast while holding the shared
 * database.
 */
package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.permission.AppDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The permission overview: per type how many apps hold it and how many are denied; per app its types. */
@RunWith(RobolectricTestRunner.class)
public class PermissionControlTableTest {

	/**
	 * Only the package name, requested permissions and uid are set. deliver later reads that uid
	 * for package-added broadcasts.
	 */
	public static void install(Application app, String pkg, int uid, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.uid = uid;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Returns the index-th ListView in depth-first pre-order, and throws IndexOutOfBoundsException
	 * when there are fewer lists.
	 */
	static ListView findList(View view, int index) {
		java.util.List<ListView> lists = new java.util.ArrayList<ListView>();
		collect(view, lists);
		return lists.get(index);
	}

	/**
	 * A parent is added before its children, so outer lists come first in the result.
	 */
	private static void collect(View view, java.util.List<ListView> lists) {
		if (view instanceof ListView) {
			lists.add((ListView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}

	/** Hands the broadcast to each receiver the manifest declares for it, as the system does. */
	public static void deliver(Application app, Intent intent) throws Exception {
		// The uid is added only when the caller has not set one. The package comes from the data
		// URI's scheme-specific part, so "package:com.example.reader" gives com.example.reader,
		// and getApplicationInfo throws if that package is not installed.
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !intent.hasExtra(Intent.EXTRA_UID)) {
			// the system adds the new package's uid
			intent.putExtra(Intent.EXTRA_UID, app.getPackageManager().getApplicationInfo(intent.getData().getSchemeSpecificPart(), 0).uid);
		}
		// Each matching receiver is created fresh through its no-argument constructor and run
		// synchronously on this thread, with the application as its context.
		for (android.content.pm.ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((android.content.BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor()
					.newInstance()).onReceive(app, intent);
		}
	}

	/**
	 * Polls up to 100 times, 50 ms apart, for about 5 seconds in all. It returns silently on
	 * timeout, so the caller's next assertion reports the failure.
	 */
	public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			// Idling after each sleep delivers the results that background work posted to the main
			// thread.
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void overviewCountsAppsPerTypeAndOpensTheirLists() throws Exception {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Application app = RuntimeEnvironment.getApplication();
		install(app, "com.example.reader", 10101, "android.permission.READ_CONTACTS", "android.permission.CAMERA");
		install(app, "com.example.sender", 10102, "android.permission.SEND_SMS", "android.permission.READ_CONTACTS");

		final PermissionControlTable screen = Robolectric.buildActivity(PermissionControlTable.class).setup().get();
		View root = screen.getWindow().getDecorView();
		final ListView apps = (ListView) root.findViewById(R.id.app_list);
		// The types list is found by elimination: whichever of the first two ListViews is not
		// app_list.
		ListView types = findList(root, 0) == apps ? findList(root, 1) : findList(root, 0);
		waitFor(() -> apps.getAdapter() != null);

		// row 1: sending SMS, 1 app, none denied; the contacts row: 2 apps
		View sms = types.getAdapter().getView(1, null, types);
		// Only the sender requests SEND_SMS, and nothing has been denied yet.
		assertEquals("1 apps, 0 denied", ((TextView) sms.findViewById(R.id.item_count)).getText().toString());
		// The app list holds both installed apps.
		assertEquals(2, apps.getAdapter().getCount());

		// The SMS row opens MessageBlackList with permType "sendmessage", the same key
		// PermissionLogTest reads decisions under.
		types.performItemClick(sms, 1, 1);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessageBlackList.class.getName(), next.getComponent().getClassName());
		assertEquals("sendmessage", next.getStringExtra("permType"));

		// Row 0 is the reader app, the first one installed.
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(AppPermManagerNew.class.getName(), next.getComponent().getClassName());
		assertEquals("com.example.reader", next.getStringExtra("pkgname"));

		// a permission list's loader may be reading the shared database while the overview recounts
		SQLiteDatabase shared = ((AppDbHelper) ReflectionHelpers.getStaticField(AppSafeFacade.class, "dbHelper")).getReadableDatabase();
		app.sendBroadcast(new Intent("com.lenovo.safecenter.refreshAppsManager"));
		ShadowLooper.idleMainLooper();
		assertTrue(shared.isOpen());
	}
}
