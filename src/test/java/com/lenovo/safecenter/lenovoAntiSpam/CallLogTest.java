/*
 * Opens the harassment log on its calls page with three stored intercepted calls. It then uses one
 * expanded entry's call, block and delete buttons, followed by clear-all with its confirmation.
 * After each step it checks the started dial intent, the report sent to the local server, or the
 * stored logs. The server runs around each test so the block's report has somewhere to go.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The intercepted calls page of the harassment log. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
	private final HarassLogs server = new HarassLogs();

	@Before
	public void start() throws Exception {
		server.startServer();
	}

	@After
	public void stop() {
		server.stopServer();
	}

	@Test
	public void callBackBlockDeleteAndClearAll() throws Exception {
		// Three calls are stored, and the dial intent below shows that group 0 is 01066664444, the
		// last one added.
		HarassLogs.add("1", "01088886666", null, 5);
		HarassLogs.add("1", "01077775555", null, 2);
		HarassLogs.add("1", "01066664444", null, 2);
		AntiSpamLogActivity activity = Robolectric.buildActivity(AntiSpamLogActivity.class,
				new Intent().putExtra("type", 0)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.callLogList);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());

		list.expandGroup(0);
		View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		// The same child view serves all three buttons, each acting on the entry it was built for.
		child.findViewById(R.id.callButton).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01066664444", call.getDataString());

		child.findViewById(R.id.blockButton).performClick();
		// The blocked flag is set off the main thread, so the test polls for it. It then expects
		// the number reported with type=1.
		HarassLogs.waitFor(() -> HarassLogs.logs("1").get(0).blocked == 1);
		assertTrue(server.requests.get(0).startsWith("/1.0/reportno?number=01066664444&type=1"));

		child.findViewById(R.id.deleteButton).performClick();
		// Deleting removes one of the three stored calls, leaving two.
		assertEquals(2, HarassLogs.logs("1").size());

		activity.findViewById(R.id.clearButton).performClick();
		// Clearing needs the positive button of the confirmation dialog. Afterwards both the store
		// and the on-screen list must be empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		assertTrue(HarassLogs.logs("1").isEmpty());
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
	}
}
