/*
 * Drives the charge-safety screen against the in-memory SMS and call-log providers. The two
 * helpers seed those providers. Each test then builds the activity, polls until its background
 * load has filled the text views, and checks the rendered strings and the intents that its rows
 * and settings button start. The first test checks which rows count toward the monthly totals. The
 * second sets a monthly limit through the settings screen and expects the remaining count to
 * appear. FakeTelephonyProvider.install must run before any insert, because the helpers write
 * through the content resolver.
 */
package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Charge safety: this month's sent SMS and call time from the providers; its rows open the per-app lists. */
@RunWith(RobolectricTestRunner.class)
public class ChargeSafeNewTest {

	/**
	 * Inserts one message through the content resolver with the given type and date in
	 * milliseconds. The fake provider's /sent and /inbox views filter on type 2 and 1, so the type
	 * decides which box the row falls into.
	 */
	static void sms(Application app, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("address", "10086");
		values.put("type", type);
		values.put("date", date);
		app.getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	/**
	 * Every call is dated now, so it always falls in the current month; seconds becomes the stored
	 * duration.
	 */
	static void call(Application app, int type, int seconds) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DURATION, seconds);
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	@Test
	public void showsThisMonthsSmsAndCallTimeAndOpensTheMobileDataList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FakeTelephonyProvider.install();
		long now = System.currentTimeMillis();
		sms(app, 2, now);
		sms(app, 2, now);
		// Forty days back is always before the first of the current month, so this sent message
		// must not be counted. The 40L keeps the product long: 40*24*3600*1000 = 3,456,000,000,
		// which would overflow an int.
		sms(app, 2, now - 40L * 24 * 3600 * 1000); // last month
		// Only the two type-2 messages dated now should count, so the expected total below is 2.
		sms(app, 1, now); // received
		call(app, CallLog.Calls.OUTGOING_TYPE, 125);
		// The incoming call must appear on its own line, separate from the outgoing 125 seconds.
		call(app, CallLog.Calls.INCOMING_TYPE, 60);

		final ChargeSafeNew screen = Robolectric.buildActivity(ChargeSafeNew.class).setup().get();
		final TextView sms = (TextView) screen.findViewById(R.id.sms_usage_text);
		final TextView calls = (TextView) screen.findViewById(R.id.call_duration_text);
		// The counts load off the main thread. Polling until the call text shows the formatted 125
		// seconds gives the load time to finish before either view is asserted.
		PermissionControlTableTest.waitFor(() -> calls.getText().toString().contains(NetworkUtils.formatDuration(screen, 125)));
		// With no limit set, the second line shows the no-limit string instead of a remaining
		// count.
		assertEquals(app.getString(R.string.sms_used_this_month) + " 2 " + app.getString(R.string.sms_unit) + "\n"
				+ app.getString(R.string.sms_no_limit), sms.getText().toString());
		assertEquals(app.getString(R.string.call_outgoing_label) + " " + NetworkUtils.formatDuration(screen, 125) + "\n"
				+ app.getString(R.string.call_incoming_label) + " " + NetworkUtils.formatDuration(screen, 60),
				calls.getText().toString());

		final ListView rows = (ListView) screen.findViewById(R.id.charge_option_list);
		PermissionControlTableTest.waitFor(() -> rows.getAdapter() != null);
		// Clicking position 2, with id 2, must start MessageBlackList with permType "3g".
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessageBlackList.class.getName(), next.getComponent().getClassName());
		assertEquals("3g", next.getStringExtra("permType"));
	}

	@Test
	public void limitSetInTheSettingsShowsWhatIsLeft() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FakeTelephonyProvider.install();
		sms(app, 2, System.currentTimeMillis());
		sms(app, 2, System.currentTimeMillis());
		final ChargeSafeNew charge = Robolectric.buildActivity(ChargeSafeNew.class).setup().get();
		final TextView usage = (TextView) charge.findViewById(R.id.sms_usage_text);
		// Waiting for " 2 " ensures the first load has finished before the limit is changed.
		PermissionControlTableTest.waitFor(() -> usage.getText().toString().contains(" 2 "));

		charge.findViewById(R.id.settings_button).performClick();
		Intent next = shadowOf(charge).getNextStartedActivity();
		// The settings activity is built from the intent the button actually started, so it
		// receives whatever extras the charge screen put in.
		SmsSettingsActivity settings = Robolectric.buildActivity(SmsSettingsActivity.class, next).setup().get();
		settings.findViewById(R.id.month_limit_layout).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) dialog.findViewById(R.id.number_input)).setText("10");
		dialog.findViewById(R.id.positive_button).performClick();
		// Turns on the over-limit warning, which is then read back through
		// Const.isOutMonthLimitSMSWarn.
		settings.findViewById(R.id.month_warn_switch).performClick();

		assertEquals("10" + app.getString(R.string.sms_count_unit),
				((TextView) settings.findViewById(R.id.month_limit_text)).getText().toString());
		assertEquals(true, com.lenovo.safecenter.utils.Const.isOutMonthLimitSMSWarn());
		// Remaining is 10 - 2 = 8. The already open charge screen is asserted right away, with no
		// waitFor, so its usage text must be updated by the time the settings clicks return.
		assertEquals(app.getString(R.string.sms_used_this_month) + " 2 " + app.getString(R.string.sms_unit) + "\n"
				+ app.getString(R.string.sms_remaining) + "8" + app.getString(R.string.sms_unit), usage.getText().toString());
	}
}
