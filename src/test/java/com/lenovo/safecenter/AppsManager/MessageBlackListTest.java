/*
 * Registers a binder service under the name "lenovo" and installs one app that requests
 * CHANGE_NETWORK_STATE. It then opens MessageBlackList for permType "3g". The app is the list's
 * only group and starts with the stored value "2", the ask state. Clicking the block choice in its
 * child view must store "1".
 */
package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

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
import org.robolectric.shadows.ShadowServiceManager;

/** Mobile data per app, three states: an app that asks by default is set to block. */
@RunWith(RobolectricTestRunner.class)
public class MessageBlackListTest {

	@Test
	public void appIsSetFromAskToBlock() throws Exception {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Application app = RuntimeEnvironment.getApplication();
		ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, new GaldevioSystemService(app));
		PermissionControlTableTest.install(app, "com.example.data", 10107, "android.permission.CHANGE_NETWORK_STATE");

		MessageBlackList screen = Robolectric.buildActivity(MessageBlackList.class,
				new Intent(app, MessageBlackList.class).putExtra("permType", "3g")).setup().get();
		final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandList);
		PermissionControlTableTest.waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// Before any click, the default stored for the app is "2".
		assertEquals("2", new AppDatabase(app).queryPerEnable("com.example.data", "3g"));

		list.expandGroup(0);
		// The child view is built directly with a null convertView, which puts the choice row in
		// the test's hands to click.
		View choices = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		choices.findViewById(R.id.blockLayout).performClick();
		// A fresh AppDatabase reads "1", so the click writes to the table immediately.
		assertEquals("1", new AppDatabase(app).queryPerEnable("com.example.data", "3g"));
	}
}
