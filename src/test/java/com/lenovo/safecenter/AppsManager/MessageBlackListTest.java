package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.util.AppItem;

import java.util.Map;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** Per-app states of a permission type: an app that asks by default is set to block; restore defaults on the plain list. */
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
		assertEquals("2", new AppDatabase(app).queryPerEnable("com.example.data", "3g"));

		list.expandGroup(0);
		View choices = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		choices.findViewById(R.id.blockLayout).performClick();
		assertEquals("1", new AppDatabase(app).queryPerEnable("com.example.data", "3g"));
	}

	@Test
	public void withoutRootRestoreDefaultsPutsABlockedSenderBackToAsk() throws Exception {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
		services.remove("lenovo"); // no root: the plain list
		Application app = RuntimeEnvironment.getApplication();
		PermissionControlTableTest.install(app, "com.example.sms", 10108, "android.permission.SEND_SMS");
		AppSafeFacade.getInstance(app);
		AppSafeFacade.getApps("sendmessage", false);
		AppSafeFacade.updateSelected(1, "com.example.sms", "sendmessage");

		MessageBlackList screen = Robolectric.buildActivity(MessageBlackList.class,
				new Intent(app, MessageBlackList.class).putExtra("permType", "sendmessage")).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.simpleList);
		PermissionControlTableTest.waitFor(() -> list.getAdapter() != null);
		TextView summary = (TextView) screen.findViewById(R.id.summaryText);
		assertEquals("Send SMS: 1 apps, 1 blocked", summary.getText().toString());

		screen.findViewById(R.id.menuButton).performClick();
		ListView popup = (ListView) screen.popupWindow.getContentView().findViewById(R.id.popup_listview);
		popup.performItemClick(popup.getAdapter().getView(3, null, popup), 3, 3);
		ShadowLooper.idleMainLooper();
		assertEquals("Send SMS: 1 apps, 0 blocked", summary.getText().toString());
		assertEquals(2, ((AppItem) list.getAdapter().getItem(0)).size);
		assertEquals("2", new AppDatabase(app).queryPerEnable("com.example.sms", "sendmessage"));
	}
}
