/*
 * Checks two notices. The first interception starts FirstHarssActivity only once. A first-mark
 * event leads through SpamConfirm to a stored mark carrying the call length, and FirstSignActivity
 * forwards its number to SpamConfirm. Events go through the shared EventBus, and started
 * activities are read from the application's shadow, so post idles the main looper before it
 * looks. The blocked counters in AppUtils are static and are zeroed after each test so no count
 * carries over.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.newview.FirstHarssActivity;
import com.lenovo.safecenter.lenovoAntiSpam.newview.FirstSignActivity;
import com.lenovo.safecenter.lenovoAntiSpam.views.SpamConfirm;
import com.lenovo.safecenter.systemhook.SystemHookService;
import com.lenovo.safecenter.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import galdevio.event.EventBus;

/** The notices shown on the first interception and for a first mark. */
@RunWith(RobolectricTestRunner.class)
public class FirstNoticeTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Posts on the default bus, runs what was posted to the main looper, and returns the next
	 * activity the application started, or null if none.
	 */
	private Intent post(Event event) {
		EventBus.getDefault().post(event);
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	@After
	public void clearCounts() {
		AppUtils.blockedSmsCount = 0;
		AppUtils.blockedCallCount = 0;
	}

	@Test
	public void firstInterceptionNoticeIsShownOnceAndClosed() {
		// 10690000 is stored as black type 0 and 01066664444 as type 1. They are the senders of
		// the messages and the call below.
		ListScreens.black("10690000", 0);
		ListScreens.black("01066664444", 1);
		SystemHookService hook = new SystemHookService(app);
		hook.onSmsReceived("10690000", "Cheap flights");
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FirstHarssActivity.class.getName(), intent.getComponent().getClassName());
		shadowOf(app).clearNextStartedActivities(); // the bus may still hold earlier tests' handlers
		// After the first interception, a second message and a blocked call must start nothing.
		hook.onSmsReceived("10690000", "Cheap hotels");
		hook.onIncomingCall("01066664444");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
		// The notice is built from the intent that was actually started. It must show the kU
		// string with kT visible and tR gone, and clicking tO must finish it.
		FirstHarssActivity notice = Robolectric.buildActivity(FirstHarssActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.kU), ((TextView) notice.findViewById(R.id.yB)).getText().toString());
		assertEquals(View.VISIBLE, notice.findViewById(R.id.kT).getVisibility());
		assertEquals(View.GONE, notice.findViewById(R.id.tR).getVisibility());
		notice.findViewById(R.id.tO).performClick();
		assertTrue(notice.isFinishing());
	}

	@Test
	public void firstMarkNoticeLeadsToTheMarkWithTheCallLength() {
		// The event carries the number, a wastetime of 25 and from=call. The activity it starts is
		// then built from that intent.
		Event event = new Event(app, Event.EventType.SHOW_HARSS_FIRST_SIGN_ALERT);
		event.putString("number", "01012345678");
		event.putLong("wastetime", 25L);
		event.putString("from", "call");
		Intent intent = post(event);
		Robolectric.buildActivity(SpamConfirm.class, intent).setup();
		// The choices are the first child of the dialog's content area. Clicking position 2 must
		// store smalltype 3, and the wastetime of 25 must be stored as calltotal.
		ListView types = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content))
				.getChildAt(0);
		types.performItemClick(null, 2, 2);
		assertEquals(3, new AntiSpamDatabase(app).findByNumber("01012345678").getSmalltype());
		assertEquals(25, new AntiSpamDatabase(app).findByNumber("01012345678").getCalltotal());

		// FirstSignActivity must show the number from its extra in nQ. Clicking tO must start
		// SpamConfirm with the same number.
		FirstSignActivity prompt = Robolectric.buildActivity(FirstSignActivity.class,
				new Intent().putExtra("number", "01087654321")).setup().get();
		assertTrue(((TextView) prompt.findViewById(R.id.nQ)).getText().toString().contains("01087654321"));
		prompt.findViewById(R.id.tO).performClick();
		Intent mark = shadowOf(prompt).getNextStartedActivity();
		assertEquals(SpamConfirm.class.getName(), mark.getComponent().getClassName());
		assertEquals("01087654321", mark.getStringExtra("number"));
	}
}
