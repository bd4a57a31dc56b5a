/*
 * Covers marking short incoming calls. call inserts rows into the test's call log, and
 * SignActivity lists the qualifying ones on its net-sign page. SpamConfirm stores a mark, and the
 * local-sign page lets it be removed again. Robolectric does not pass results between activities,
 * so the SpamConfirm result is handed back with receiveResult. The second test backs out of the
 * mark dialog and checks that nothing is stored.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.SignCall;
import com.lenovo.safecenter.lenovoAntiSpam.fragment.SignActivity;
import com.lenovo.safecenter.lenovoAntiSpam.views.SpamConfirm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Marking the numbers of short calls from unknown numbers, and taking a mark back. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Every row is an incoming call with the same date. Only the number, the duration in seconds
	 * and the cached name vary, and these decide whether SignActivity lists the call.
	 */
	private void call(String number, int duration, String name) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.DATE, 1338508800000L);
		values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		values.put(CallLog.Calls.DURATION, duration);
		values.put(CallLog.Calls.CACHED_NAME, name);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	/**
	 * Reads the adapter again on each call, so waitFor can poll it until the page has loaded.
	 */
	private ListAdapter page(SignActivity activity, int pageId) {
		return ((ListView) activity.getSupportFragmentManager().findFragmentById(pageId).getView()
				.findViewById(R.id.sign_list)).getAdapter();
	}

	@Test
	public void shortUnknownCallIsMarkedAndTheMarkCanBeTakenBack() throws Exception {
		SystemStores.callLog();
		call("01012345678", 10, null);
		call("01087654321", 10, "Alice");
		call("01011112222", 300, null);
		ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class).setup();
		SignActivity activity = controller.get();
		HarassLogs.waitFor(() -> page(activity, R.id.net_sign_fragment_page) != null);
		ListAdapter calls = page(activity, R.id.net_sign_fragment_page);
		// Of the three calls, only the 10-second one with no cached name is listed. The named
		// caller and the 300-second call are left out.
		assertEquals(1, calls.getCount());

		calls.getView(0, null, null).findViewById(R.id.sign_item_action).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SpamConfirm.class.getName(), request.intent.getComponent().getClassName());
		SpamConfirm confirm = Robolectric.buildActivity(SpamConfirm.class, request.intent).setup().get();
		ListView types = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content))
				.getChildAt(0);
		// Picks the first mark type. The screen is expected to set result code 2 and store the
		// mark with small type 1 and calltotal 10, the call's duration.
		types.performItemClick(null, 0, 0);
		assertEquals(2, shadowOf(confirm).getResultCode());
		SignCall mark = new AntiSpamDatabase(app).findByNumber("01012345678");
		assertEquals(1, mark.getSmalltype());
		assertEquals(10, mark.getCalltotal());

		// Passing the result back is what removes the call from the net-sign page; calls is the
		// same adapter object as before.
		shadowOf(activity).receiveResult(request.intent, 2, shadowOf(confirm).getResultIntent());
		assertEquals(0, calls.getCount());
		// Pausing and resuming is what makes the local-sign page show the new mark.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter marked = page(activity, R.id.local_sign_fragment_page);
		assertEquals(1, marked.getCount());
		marked.getView(0, null, null).findViewById(R.id.sign_item_action).performClick();
		// Confirming deletes the mark from the database and its row from the page.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		assertNull(new AntiSpamDatabase(app).findByNumber("01012345678"));
		assertEquals(0, marked.getCount());
	}

	@Test
	public void backOnTheMarkChoiceClosesTheScreenWithoutAMark() {
		SpamConfirm confirm = Robolectric.buildActivity(SpamConfirm.class,
				new Intent().putExtra("number", "01012345678").putExtra("wastetime", 10)).setup().get();
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirm.isFinishing());
		assertNull(new AntiSpamDatabase(app).findByNumber("01012345678"));
	}
}
