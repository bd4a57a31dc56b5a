/*
 * Seeds two black-list numbers, one of type 0 and one of type 1. It feeds messages and a call
 * through SystemHookService, then follows the result to the main tile, notification 256 and the
 * tabs of the log screen. The AppUtils counters are static and EventNotifier observers outlive a
 * single test, so both are reset around each test. Opening the log fully with setup is what
 * returns the counters to zero and changes the notification icon.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity;
import com.lenovo.safecenter.systemhook.SystemHookService;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.EventNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Incoming SMS and calls from the black list are intercepted and counted on the tile, in the log's tabs and in the notification. */
@RunWith(RobolectricTestRunner.class)
public class LogCountersTest {

	@Before
	public void noLeftoverScreens() {
		// A leftover observer would mark this test's logs as seen before the counters are checked.
		EventNotifier.getInstance().deleteObservers(); // log pages of earlier tests would mark the new logs seen
	}

	@After
	public void clearCounts() {
		// A count left here would show up on the next test's tile.
		AppUtils.blockedSmsCount = 0;
		AppUtils.blockedCallCount = 0;
	}

	@Test
	public void blackListedSmsAndCallsAreInterceptedAndCountedUntilTheLogIsSeen() {
		Context app = RuntimeEnvironment.getApplication();
		SystemStores inbox = SystemStores.sms();
		ListScreens.black("10690000", 0);
		ListScreens.black("01066664444", 1);
		SystemHookService hook = new SystemHookService(app);
		assertFalse(hook.onSmsReceived("10690000", "Cheap flights"));
		// The test expects this +86 form of the black-listed number to be blocked too, the same as
		// the bare number above.
		assertFalse(hook.onSmsReceived("+8610690000", "Cheap hotels"));
		assertTrue(hook.onSmsReceived("13912345678", "See you at 8"));
		assertTrue(hook.onIncomingCall("01066664444"));
		// Only the allowed message reaches the inbox (type=1). The two blocked ones are logged,
		// and the later one is at index 0.
		assertEquals(1, inbox.count("sms", "type=1"));
		assertEquals("Cheap hotels", HarassLogs.logs("0").get(0).body);
		assertEquals(2, HarassLogs.logs("0").size());

		ZendeRenMainActivity main = Robolectric.buildActivity(ZendeRenMainActivity.class).setup().get();
		assertEquals("2", ((TextView) main.findViewById(R.id.blocked_sms_count)).getText().toString());
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(R.drawable.blocked_sms_icon, shadowOf(manager).getNotification(256).icon);
		AntiSpamLogActivity activity = Robolectric.buildActivity(AntiSpamLogActivity.class,
				new Intent().putExtra("type", 1)).create().get();
		assertEquals("Blocked calls(1)", ((TextView) activity.findViewById(R.id.call_tab)).getText().toString());
		assertEquals(app.getString(R.string.sms_log_tab), ((TextView) activity.findViewById(R.id.sms_tab)).getText().toString());

		// A second log screen, this time set up fully. After idling, both counters read zero and
		// notification 256 carries a different icon.
		Robolectric.buildActivity(AntiSpamLogActivity.class, new Intent().putExtra("type", 1)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, AppUtils.blockedSmsCount);
		assertEquals(0, AppUtils.blockedCallCount);
		assertEquals(R.drawable.traffic_status_icon, shadowOf(manager).getNotification(256).icon);
	}
}
