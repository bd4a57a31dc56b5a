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

/** One app's permissions: a tap denies one, trusting the app allows them all, uninstall asks the system. */
@RunWith(RobolectricTestRunner.class)
public class AppPermManagerNewTest {

	@Test
	public void denyOneThenTrustTheAppThenUninstall() {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Application app = RuntimeEnvironment.getApplication();
		ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, new GaldevioSystemService(app));
		PermissionControlTableTest.install(app, "com.example.cam", 10108, "android.permission.CAMERA",
				"android.permission.RECORD_AUDIO");
		AppDatabase store = new AppDatabase(app);

		Intent open = new Intent(app, AppPermManagerNew.class).putExtra("pkgname", "com.example.cam");
		ActivityController<AppPermManagerNew> controller = Robolectric.buildActivity(AppPermManagerNew.class, open).setup();
		ListView rows = (ListView) controller.get().findViewById(R.id.perm_list);
		assertEquals(2, rows.getAdapter().getCount());
		int camera = "camera".equals(((com.lenovo.safecenter.util.AppItem) rows.getAdapter().getItem(0)).label) ? 0 : 1;
		rows.performItemClick(rows.getAdapter().getView(camera, null, rows), camera, camera);
		controller.pause();
		assertEquals("1", store.queryPerEnable("com.example.cam", "camera"));
		assertEquals("0", store.queryPerEnable("com.example.cam", "record"));

		controller.resume();
		controller.get().findViewById(R.id.perm_switch).performClick();
		controller.pause();
		assertEquals(true, store.isAppTrusted("com.example.cam"));
		assertEquals("0", store.queryPerEnable("com.example.cam", "camera"));

		controller.get().findViewById(R.id.delete_button).performClick();
		Intent uninstall = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.cam", uninstall.getDataString());
	}
}
