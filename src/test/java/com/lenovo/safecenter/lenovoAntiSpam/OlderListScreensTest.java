/*
 * Runs the older list screens end to end. Each test seeds rows through ListScreens or the test's
 * system stores, drives the screen and the screens it starts, and then reads the stored lists
 * back. A HarassLogs server is started before and stopped after every test, so uploads have
 * somewhere to go and their requests can be inspected. Robolectric only records started
 * activities, so next builds each one from its intent. waitFor conditions hold the test until
 * lists have adapters or screens are finishing.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.views.ManLocalBlackDelActivity;
import com.lenovo.safecenter.lenovoAntiSpam.views.ManLocalBlackUploadActivity;
import com.lenovo.safecenter.lenovoAntiSpam.views.ManLocalBlackcallActivity;
import com.lenovo.safecenter.lenovoAntiSpam.views.ManLocalWhiteActivity;
import com.lenovo.safecenter.lenovoAntiSpam.views.ManSmsWhiteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The older list screens: the local black list by intercept type, the white list, the SMS white list. */
@RunWith(RobolectricTestRunner.class)
public class OlderListScreensTest {
	/**
	 * JUnit builds a new instance for every test, so each test has its own server object.
	 */
	private final HarassLogs server = new HarassLogs();

	@Before
	public void start() throws Exception {
		server.startServer();
	}

	@After
	public void stop() {
		server.stopServer();
	}

	/** Starts the screen that the activity just opened, as the system would. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Fails unless the recorded intent names exactly the expected class.
		// getNextStartedActivity also removes the intent it returns, so each call reads the next
		// one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ListView loaded(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// A non-null adapter is taken as the sign that the list has been filled and can be counted
		// or clicked.
		HarassLogs.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void callBlackListSetsInterceptTypeUploadsAndDeletes() throws Exception {
		ListScreens.black("13100000001", 1);
		ListScreens.black("13100000002", 1);
		// This number has type 0, so it is not among the call screen's two groups and it survives
		// the delete-all below.
		ListScreens.black("13100000003", 0);
		ManLocalBlackcallActivity calls = Robolectric.buildActivity(ManLocalBlackcallActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		ExpandableListView list = (ExpandableListView) calls.findViewById(R.id.antispamexpanlist);
		HarassLogs.waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		list.expandGroup(0);
		GridView modes = (GridView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)
				.findViewById(R.id.antispamalloperate);
		// Clicks position 2 in the operations grid of the first group. The first stored call entry
		// is then expected to have intercept type 3.
		modes.performItemClick(null, 2, 2);
		assertEquals(3, ListScreens.blackList(1).get(0).getIntercepttype());

		calls.findViewById(R.id.antispamvideoAppSizeLinearLayout).performClick();
		ManLocalBlackUploadActivity upload = next(calls, ManLocalBlackUploadActivity.class);
		// Position 1 selects the second number only, so exactly one report is sent and only the
		// row at index 1 ends up with isUpload 1.
		loaded(upload).performItemClick(null, 1, 1);
		upload.findViewById(R.id.antispamupload_AppraiseLinearLayout).performClick();
		HarassLogs.waitFor(upload::isFinishing);
		assertEquals(1, server.requests.size());
		assertTrue(server.requests.get(0).startsWith("/1.0/reportno?number=13100000002&type=1"));
		assertEquals(0, ListScreens.blackList(1).get(0).getIsUpload());
		assertEquals(1, ListScreens.blackList(1).get(1).getIsUpload());

		calls.findViewById(R.id.antispamvideoNameOrderLinearLayout).performClick();
		ManLocalBlackDelActivity delete = next(calls, ManLocalBlackDelActivity.class);
		// Select-all then delete removes every type-1 row and sends the blacklist change broadcast
		// that is checked below.
		delete.findViewById(R.id.antispamall_select).performClick();
		delete.findViewById(R.id.antispamdel_AppraiseLinearLayout).performClick();
		HarassLogs.waitFor(delete::isFinishing);
		assertTrue(ListScreens.blackList(1).isEmpty());
		assertEquals(1, ListScreens.blackList(0).size());
		// get(0) relies on the delete broadcast being the first one the application sent in this
		// test.
		assertEquals("com.lenovo.antispam.blackperson.change",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	/**
	 * Clicks Add. The screen shows its add menu with showDialog(1), which the platform builds with
	 * onCreateDialog(int, Bundle); Robolectric's activity only asks onCreateDialog(int), so the
	 * menu is built as the platform would.
	 */
	private static void addMenu(ManLocalBlackcallActivity calls) {
		calls.findViewById(R.id.antispamvideoAppraiseLinearLayout).performClick();
		// Showing the dialog makes it the latest one, which ListScreens.pickItem reads next.
		calls.onCreateDialog(1, null).show();
	}

	@Test
	public void callBlackListTakesNumbersFromTheCallLogAndByHand() throws Exception {
		// The provider must be registered before the insert, because the insert goes through the
		// content resolver.
		SystemStores.callLog();
		ContentValues call = new ContentValues();
		call.put("number", "13300000001");
		call.put("date", 1338508800000L);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://call_log/calls"), call);
		ManLocalBlackcallActivity calls = Robolectric.buildActivity(ManLocalBlackcallActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		addMenu(calls);
		// Item 0 of the add menu opens the call-log picker; item 2 further down opens entry by
		// hand.
		ListScreens.pickItem(0);
		Activity pick = next(calls, com.lenovo.safecenter.lenovoAntiSpam.views.ManLocalBlackAddActivity.class);
		ListView offered = (ListView) pick.findViewById(R.id.contact_list);
		HarassLogs.waitFor(() -> offered.getAdapter() != null);
		offered.performItemClick(null, 0, 0);
		pick.findViewById(R.id.btn_add).performClick();
		assertEquals("13300000001", ListScreens.blackList(1).get(0).getPhoneNumber());

		addMenu(calls);
		ListScreens.pickItem(2);
		Activity hand = next(calls, com.lenovo.safecenter.lenovoAntiSpam.views.HandBlackActivity.class);
		ListScreens.enterNumber("13300000002", "Caller");
		// The hand-entered number is expected at index 1, after the call-log one. Confirming the
		// dialog also finishes HandBlackActivity.
		assertEquals("Caller", ListScreens.blackList(1).get(1).getName());
		assertTrue(hand.isFinishing());
	}

	@Test
	public void whiteListEntriesDeletedOneByOneOrSelected() throws Exception {
		ListScreens.white("13200000001", "A");
		ListScreens.white("13200000002", "B");
		ListScreens.white("13200000003", "C");
		ManLocalWhiteActivity white = Robolectric.buildActivity(ManLocalWhiteActivity.class).setup().get();
		ListView list = loaded(white);
		// The long-click listener is called directly with a null view. Item 2 of the menu it opens
		// deletes the entry at position 0, which leaves two rows in both the store and the
		// adapter.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ListScreens.pickItem(2);
		assertEquals(2, ListScreens.whiteList().size());
		assertEquals(2, list.getAdapter().getCount());

		white.findViewById(R.id.antispamNameOrderLinearLayout).performClick();
		Activity delete = next(white, com.lenovo.safecenter.lenovoAntiSpam.views.ManWhiteDelActivity.class);
		// After the earlier delete, position 0 holds the second number, so only 13200000003
		// remains afterwards.
		loaded(delete).performItemClick(null, 0, 0);
		delete.findViewById(R.id.antispamdel_AppraiseLinearLayout).performClick();
		HarassLogs.waitFor(delete::isFinishing);
		assertEquals("13200000003", ListScreens.whiteList().get(0).getPhoneNumber());
		assertEquals(1, ListScreens.whiteList().size());
	}

	@Test
	public void emptyWhiteListDeleteScreenAsksForASelectionInsteadOfClosing() throws Exception {
		Activity delete = Robolectric.buildActivity(
				com.lenovo.safecenter.lenovoAntiSpam.views.ManWhiteDelActivity.class).setup().get();
		// Select-all followed by cancel leaves nothing selected, and the looper is idled after
		// each click so it takes effect. Delete then only shows the notice toast, and the screen
		// stays open.
		delete.findViewById(R.id.antispamall_select).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		delete.findViewById(R.id.antispamcancel_select).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		delete.findViewById(R.id.antispamdel_AppraiseLinearLayout).performClick();
		assertEquals(delete.getString(R.string.antispamlocalblack_nullNotice), ShadowToast.getTextOfLatestToast());
		assertFalse(delete.isFinishing());
		assertEquals(0, loaded(delete).getAdapter().getCount());
	}

	@Test
	public void smsWhiteListTakesInboxSendersAndLetsThemGo() throws Exception {
		SystemStores.sms();
		// 10086 is sent twice. The add screen lists all three messages, but only two distinct
		// senders end up on the SMS white list.
		String[] senders = { "10086", "95555", "10086" };
		for (String sender : senders) {
			ContentValues sms = new ContentValues();
			sms.put("address", sender);
			sms.put("body", "Your bill is ready");
			sms.put("date", 1338508800000L);
			sms.put("type", 1);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), sms);
		}
		ActivityController<ManSmsWhiteActivity> controller = Robolectric.buildActivity(ManSmsWhiteActivity.class)
				.setup();
		ManSmsWhiteActivity white = controller.get();
		white.findViewById(R.id.antispamAppraiseLinearLayout).performClick();
		Activity add = next(white, com.lenovo.safecenter.lenovoAntiSpam.views.ManAddWhiteSmsActivity.class);
		assertEquals(3, loaded(add).getAdapter().getCount());
		add.findViewById(R.id.antispamall_select).performClick();
		add.findViewById(R.id.antispamadd_AppraiseLinearLayout_sms).performClick();
		HarassLogs.waitFor(add::isFinishing);
		assertEquals(2, ListScreens.smsWhiteList().size());

		// The test pauses and resumes the controller so the white screen shows the two new
		// entries.
		controller.pause().resume();
		assertEquals(2, loaded(white).getAdapter().getCount());
		white.findViewById(R.id.antispamNameOrderLinearLayout).performClick();
		Activity delete = next(white, com.lenovo.safecenter.lenovoAntiSpam.views.ManWhiteSmsDelActivity.class);
		loaded(delete).performItemClick(null, 0, 0);
		delete.findViewById(R.id.antispamdel_AppraiseLinearLayout).performClick();
		HarassLogs.waitFor(delete::isFinishing);
		assertEquals(1, ListScreens.smsWhiteList().size());
	}
}
