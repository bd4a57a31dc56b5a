/*
 * Tests the intercepted-SMS page of AntiSpamLogActivity. Each test adds one log entry through
 * HarassLogs.add, opens the log, expands group 0 and uses the buttons of its first child. Restore
 * puts the message back into the test's SMS store and its sender on the black list. Upload reports
 * the message to the HarassLogs server, and the server's status decides whether isUpload ends as 2
 * or 1.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity;
import com.lenovo.safecenter.lenovoAntiSpam.model.BlacklistEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The intercepted SMS page of the harassment log. */
@RunWith(RobolectricTestRunner.class)
public class SmsLogTest {
	private final HarassLogs server = new HarassLogs();
	private SystemStores sms;
	private ExpandableListView list;

	@Before
	public void start() throws Exception {
		server.startServer();
		sms = SystemStores.sms();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void stop() {
		server.stopServer();
	}

	/**
	 * Builds the log screen for type 1 and idles the looper so posted work has run. It then
	 * returns the first child view of the group; list is kept for the later group-count check.
	 */
	private View openLog(int group) {
		AntiSpamLogActivity activity = Robolectric.buildActivity(AntiSpamLogActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ExpandableListView) activity.findViewById(R.id.logList);
		list.expandGroup(group);
		return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
	}

	@Test
	public void restoredMessageGoesToTheInboxAndItsSenderOnTheBlackList() {
		HarassLogs.add("0", "10690000", "You won a prize", 2);

		openLog(0).findViewById(R.id.restoreButton).performClick();

		assertEquals(1, sms.count("sms", "address='10690000' and body='You won a prize' and type=1"));
		assertTrue(HarassLogs.logs("0").isEmpty());
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		AntiSpamDatabase lists = new AntiSpamDatabase(RuntimeEnvironment.getApplication());
		BlacklistEntry black = lists.getBlacklist().get(0);
		assertEquals("10690000", black.getNumber());
	}

	@Test
	public void reportIsConfirmedOnceAndAFailedReportIsRetried() throws Exception {
		HarassLogs.add("0", "10690001", "Cheap invoices", 2);
		server.status = 500;

		openLog(0).findViewById(R.id.uploadButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		HarassLogs.waitFor(() -> HarassLogs.logs("0").get(0).isUpload == 2);
		// The request itself is the failure message, so a mismatch shows what was actually sent.
		assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/1.0/reportno?number=10690001&type=0"));

		server.status = 200;
		// With the server now returning 200, notifyChanged triggers the retry: a second request
		// goes out and isUpload becomes 1.
		com.lenovo.safecenter.utils.EventNotifier.getInstance().notifyChanged();
		HarassLogs.waitFor(() -> HarassLogs.logs("0").get(0).isUpload == 1);
		assertEquals(2, server.requests.size());
	}
}
