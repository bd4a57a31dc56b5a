/*
 * Checks the per-app permission screen for one installed package.
 * PermissionControlTableTest.install sets up the app with its permissions, and the screen is
 * opened with the package in the pkgname extra. The screen's choices are read back from
 * AppDatabase after the activity pauses. The first test taps a permission row, then the trust
 * switch, then delete. The second seeds a safe_log row, points the cloud base URL at a local HTTP
 * server, confirms restore and checks the single report sent.
 */
package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

/** One app's permissions: a tap denies one, trusting the app allows them all, uninstall asks the system, restore reports. */
@RunWith(RobolectricTestRunner.class)
public class AppPermManagerNewTest {

	@Test
	public void denyOneThenTrustTheAppThenUninstall() {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Application app = RuntimeEnvironment.getApplication();
		// The root host is registered before the screen is built, so the screen starts with a
		// privileged service in place.
		ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, new GaldevioSystemService(app));
		PermissionControlTableTest.install(app, "com.example.cam", 10108, "android.permission.CAMERA",
				"android.permission.CALL_PHONE");
		// The store is opened on the same application as the screen, so it reads the rows the
		// screen writes.
		AppDatabase store = new AppDatabase(app);

		Intent open = new Intent(app, AppPermManagerNew.class).putExtra("pkgname", "com.example.cam");
		ActivityController<AppPermManagerNew> controller = Robolectric.buildActivity(AppPermManagerNew.class, open).setup();
		ListView rows = (ListView) controller.get().findViewById(R.id.perm_list);
		// grouped: calls first, then privacy, each under its header
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(app.getString(R.string.perm_group_header_0), ((android.widget.TextView) rows.getAdapter()
				.getView(0, null, rows).findViewById(R.id.item_title)).getText().toString());
		assertEquals(app.getString(R.string.perm_group_header_2), ((android.widget.TextView) rows.getAdapter()
				.getView(1, null, rows).findViewById(R.id.item_title)).getText().toString());
		// Row 1 is the camera row because the call group comes first; the same index is passed as
		// both position and id.
		int camera = 1;
		rows.performItemClick(rows.getAdapter().getView(camera, null, rows), camera, camera);
		// The store checks follow pause, so they see what the screen has stored by the time it has
		// gone through onPause.
		controller.pause();
		// In this store "1" marks the tapped, denied permission, and "0" the untouched one.
		assertEquals("1", store.queryPerEnable("com.example.cam", "camera"));
		assertEquals("0", store.queryPerEnable("com.example.cam", "call_phone"));

		// The activity is resumed before the switch is tapped; the pause that follows again comes
		// before the store is read.
		controller.resume();
		controller.get().findViewById(R.id.perm_switch).performClick();
		controller.pause();
		assertEquals(true, store.isAppTrusted("com.example.cam"));
		// Trusting the app sets the earlier denied camera back to "0".
		assertEquals("0", store.queryPerEnable("com.example.cam", "camera"));

		controller.get().findViewById(R.id.delete_button).performClick();
		// Uninstall is handed to the system through the started intent rather than carried out by
		// the screen.
		Intent uninstall = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.cam", uninstall.getDataString());
	}

	@Test
	public void restoreReportsTheAppsLoggedAccess() throws Exception {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Application app = RuntimeEnvironment.getApplication();
		PermissionControlTableTest.install(app, "com.example.cam", 10108, "android.permission.CAMERA");
		android.content.ContentValues log = new android.content.ContentValues();
		log.put("packagename", "com.example.cam");
		log.put("title", "camera");
		log.put("content", "7");
		log.put("type", "2");
		// The log row goes into AppDbHelper's database; the restore report below carries its
		// package, title and content.
		new com.lenovo.safecenter.permission.AppDbHelper(app).getWritableDatabase().insert("safe_log", null, log);
		final java.util.List<String> reports = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
		// Port 0 lets the system pick a free port; the handler records each request's path and raw
		// query and answers 200 with no body.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			reports.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// The base URL is swapped by reflection and put back in the finally block, so later tests
		// get the original value even when an assertion here fails.
		String cloud = org.robolectric.util.ReflectionHelpers.getStaticField(zenderen.net.url.UrlConfig.class, "baseUrl");
		org.robolectric.util.ReflectionHelpers.setStaticField(zenderen.net.url.UrlConfig.class, "baseUrl",
				"http://localhost:" + server.getAddress().getPort());
		try {
			final AppPermManagerNew screen = Robolectric.buildActivity(AppPermManagerNew.class,
					new Intent(app, AppPermManagerNew.class).putExtra("pkgname", "com.example.cam")).setup().get();
			screen.findViewById(R.id.remove_button).performClick();
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
			final android.widget.TextView restore = (android.widget.TextView) screen.findViewById(R.id.remove_button);
			// Restore runs off the main thread; the button being disabled marks the end, and only
			// then are its text and the reports read.
			PermissionControlTableTest.waitFor(() -> !restore.isEnabled());
			assertEquals(app.getString(R.string.perm_restored), restore.getText().toString());
			assertEquals(1, reports.size());
			// The query carries the log row's package, title and content, in that order.
			assertEquals(true, reports.get(0).contains("pkg=com.example.cam&title=camera&content=7"));
		} finally {
			org.robolectric.util.ReflectionHelpers.setStaticField(zenderen.net.url.UrlConfig.class, "baseUrl", cloud);
			// stop(0) closes the server without waiting for open exchanges to finish.
			server.stop(0);
		}
	}
}
