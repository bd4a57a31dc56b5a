/*
 * Drives the black and white list screens end to end. Each test opens the list activity from the
 * intent that the harassment log's list button starts. It then uses the add, edit, delete and
 * report buttons of the expandable list, answering dialogs through ListScreens. Afterwards it
 * checks both the rows on screen and the stored entries. HarassLogs runs a local HTTP server for
 * the report calls; it starts before each test and stops after it. Both activity controllers are
 * destroyed in the teardown. The last two tests reach the same data through the activity that the
 * desktop action resolves to and through the content provider.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity;
import com.lenovo.safecenter.lenovoAntiSpam.fragment.WBMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The black and white list pages that the harassment log's list button opens. */
@RunWith(RobolectricTestRunner.class)
public class BlackWhiteListTest {
	private final HarassLogs server = new HarassLogs();
	/**
	 * log is the screen that launches the lists and controller is the list screen. Either stays
	 * null in a test that never opens it, hence the null checks in stop.
	 */
	private ActivityController<AntiSpamLogActivity> log;
	private ActivityController<? extends Activity> controller;

	@Before
	public void start() throws Exception {
		server.startServer();
	}

	@After
	public void stop() {
		server.stopServer();
		if (controller != null) {
			// The list screen is destroyed before the log screen that started it.
			controller.pause().stop().destroy();
		}
		if (log != null) {
			log.pause().stop().destroy();
		}
	}

	/** Opens the lists from the harassment log's list button. */
	private View open(int page) {
		// The list screen is built from the intent the button actually started, so any extras the
		// log adds reach WBMainActivity. The looper is idled so that work posted during setup has
		// run before the page is looked up.
		log = Robolectric.buildActivity(AntiSpamLogActivity.class).setup();
		log.get().findViewById(R.id.black_white_list_button).performClick();
		Intent lists = shadowOf(log.get()).getNextStartedActivity();
		controller = Robolectric.buildActivity(WBMainActivity.class, lists).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get().findViewById(page);
	}

	private static ExpandableListView list(View page) {
		return (ExpandableListView) ListScreens.find(page, ExpandableListView.class);
	}

	/** The action buttons of the entry, as the list shows them once the entry is expanded. */
	private static View expand(View page, int group) {
		// The group is expanded, and child 0 is built straight from the adapter. That child holds
		// the entry's edit, delete and report buttons.
		ExpandableListView list = list(page);
		list.expandGroup(group);
		return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
	}

	private static String number(View page, int group) {
		ExpandableListView list = list(page);
		View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		return ((TextView) row.findViewById(R.id.blacklist_number)).getText().toString();
	}

	@Test
	public void blackNumberAddedByHandOnceEditedAndDeleted() {
		View page = open(R.id.black_list_page);
		page.findViewById(R.id.addButton).performClick();
		ListScreens.pickItem(3);
		ListScreens.enterNumber("13900001111", "Spammer");
		assertEquals(1, list(page).getExpandableListAdapter().getGroupCount());
		assertEquals("13900001111", number(page, 0));

		page.findViewById(R.id.addButton).performClick();
		ListScreens.pickItem(3);
		// The same digits with spaces in them must be refused as already listed, still leaving one
		// row. So the duplicate check ignores spaces.
		ListScreens.enterNumber("139 0000 1111", "");
		assertEquals("This number is on the black list", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(page).getExpandableListAdapter().getGroupCount());

		// Editing goes through the same number dialog and replaces the number in place in group 0.
		expand(page, 0).findViewById(R.id.blacklist_edit).performClick();
		ListScreens.enterNumber("13900002222", "Spammer");
		assertEquals("13900002222", number(page, 0));

		expand(page, 0).findViewById(R.id.blacklist_delete).performClick();
		ListScreens.confirm();
		assertEquals(0, list(page).getExpandableListAdapter().getGroupCount());
		// The entries stored under ListScreens.blackList(0) must be empty too, not just the
		// screen.
		assertTrue(ListScreens.blackList(0).isEmpty());
	}

	@Test
	public void fullBlackListTakesNoMore() {
		// Stores 500 distinct numbers, 13800001000 to 13800001499. The add button must then refuse
		// with a toast.
		for (int i = 0; i < 500; i++) {
			ListScreens.black("1380000" + (1000 + i), 1);
		}
		View page = open(R.id.black_list_page);
		page.findViewById(R.id.addButton).performClick();
		assertEquals("Black list full", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedReportIsRetriedWhenThePageComesBack() throws Exception {
		// The report fails with HTTP 500, so the entry's upload state must become 2. The query
		// must start with the number and type=1 on the reportno path.
		ListScreens.black("02188889999", 1);
		server.status = 500;
		View page = open(R.id.black_list_page);
		expand(page, 0).findViewById(R.id.blacklist_report).performClick();
		ListScreens.confirm();
		HarassLogs.waitFor(() -> ListScreens.blackList(1).get(0).getIsUpload() == 2);
		assertTrue(server.requests.get(0).startsWith("/1.0/reportno?number=02188889999&type=1"));

		server.status = 200;
		// Pausing and resuming the page is the only thing that starts the second report. With a
		// 200 answer the state becomes 1, after exactly two requests in total.
		controller.pause().resume();
		HarassLogs.waitFor(() -> ListScreens.blackList(1).get(0).getIsUpload() == 1);
		assertEquals(2, server.requests.size());
	}

	@Test
	public void whiteNumberAddedAfterTheChecksEditedAndDeleted() {
		ListScreens.black("13600003333", 1);
		View page = open(R.id.white_list_page);
		// Each refused input pairs by index with its toast. The cases are an empty number, a
		// non-numeric one, and 13600003333, which is stored above on the black list.
		String[] refused = { "", "abc", "13600003333" };
		String[] toasts = { "Enter a number", "Invalid number", "This number is on the black list" };
		for (int i = 0; i < refused.length; i++) {
			page.findViewById(R.id.addButton).performClick();
			ListScreens.pickItem(3);
			ListScreens.enterNumber(refused[i], "");
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		page.findViewById(R.id.addButton).performClick();
		ListScreens.pickItem(3);
		ListScreens.enterNumber("13700004444", "Mum");
		assertEquals("Mum", ListScreens.whiteList().get(0).getName());
		assertEquals(1, list(page).getExpandableListAdapter().getGroupCount());

		page.findViewById(R.id.addButton).performClick();
		ListScreens.pickItem(3);
		ListScreens.enterNumber("13700004444", "");
		assertEquals("This number is on the white list", ShadowToast.getTextOfLatestToast());

		// Editing with an empty name stores a null name rather than keeping "Mum".
		expand(page, 0).findViewById(R.id.blacklist_edit).performClick();
		ListScreens.enterNumber("13700005555", "");
		assertEquals("13700005555", ListScreens.whiteList().get(0).getPhoneNumber());
		assertEquals(null, ListScreens.whiteList().get(0).getName());

		expand(page, 0).findViewById(R.id.blacklist_delete).performClick();
		ListScreens.confirm();
		assertTrue(ListScreens.whiteList().isEmpty());
		assertEquals(0, list(page).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void desktopListActionOpensTheAskedPage() {
		// Resolves the desktop action through the package manager and sets the resolved component
		// explicitly. This resolves to the WBMainActivity in the antispam.ui package. The extra
		// type 1 must open the pager on item 1, the white list page, which shows the one white
		// entry stored before launch.
		Intent intent = new Intent("com.lenovo.safecenter.antispam").addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("type", 1);
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
		ListScreens.white("13400000001", "Grandma");
		controller = Robolectric.buildActivity(com.lenovo.safecenter.antispam.ui.WBMainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals(1, list(controller.get().findViewById(R.id.white_list_page)).getExpandableListAdapter().getGroupCount());
	}

	/**
	 * Queries the harassment provider under the given path, ordered by _id. It joins one column of
	 * every row, each followed by ';'. So two rows give "a;b;" and no rows give an empty string.
	 */
	private static String read(String path, String column, String where, String... args) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://com.lenovo.safecenter.harass/" + path), new String[] { column }, where, args, "_id");
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			rows.append(c.getString(0)).append(';');
		}
		c.close();
		return rows.toString();
	}

	@Test
	public void listsAndInterceptedCallsServedThroughTheProvider() {
		ListScreens.black("13500000001", 1);
		ListScreens.black("13500000002", 0);
		ListScreens.white("13500000003", "Dad");
		HarassLogs.add("1", "13500000004", null, 2);
		HarassLogs.add("0", "13500000005", "Hi", 2);

		assertEquals("13500000001;", read("localblack", "phonenumber", "type=?", "1"));
		assertEquals("Dad;", read("whiteperson", "name", null));
		assertEquals("13500000004;", read("calllog", "number", null));
		assertEquals(null, RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://com.lenovo.safecenter.harass/netblack"), null, null, null, null));
	}
}
