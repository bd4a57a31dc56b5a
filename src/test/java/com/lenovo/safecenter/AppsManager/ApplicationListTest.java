package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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

/** One permission type across apps: a tap denies an app, and reading SMS also stops its SMS receiver. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationListTest {

	@Test
	public void tapDeniesReadingSmsAndDisablesTheAppsReceiver() throws Exception {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Application app = RuntimeEnvironment.getApplication();
		GaldevioSystemService root = new GaldevioSystemService(app);
		ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, root);
		PermissionControlTableTest.install(app, "com.example.reader", 10101, "android.permission.READ_SMS");
		ComponentName receiver = new ComponentName("com.example.reader", "com.example.reader.SmsReceiver");
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver,
				new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

		ActivityController<ApplicationList> controller = Robolectric.buildActivity(ApplicationList.class,
				new Intent(app, ApplicationList.class).putExtra("permType", "readmessage")).setup();
		ApplicationList screen = controller.get();
		final ListView list = (ListView) screen.findViewById(R.id.app_list);
		PermissionControlTableTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("1", new AppDatabase(app).queryPerEnable("com.example.reader", "readmessage"));
		PermissionControlTableTest.waitFor(() -> !root.records().isEmpty());
		assertTrue(root.records().toString(), root.records().get(0).startsWith(
				"runCommands pm disable com.example.reader/com.example.reader.SmsReceiver"));

		controller.pause();
		assertEquals("com.lenovo.safecenter.refreshAppsManager",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
