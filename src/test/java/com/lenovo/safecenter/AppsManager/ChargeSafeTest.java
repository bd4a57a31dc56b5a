/*
 * Builds the older tariff-protection preference screen with one installed app that requests
 * CALL_PHONE and SEND_SMS. The test turns protection off through the row checkbox and its
 * confirmation dialog, then follows the SMS and call preference intents into their list screens.
 * The call list must show that one app, and clicking it must store "1" for the package's
 * call_phone entry.
 */
package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The old tariff screen: protection off after confirming; its rows open the SMS and call lists, and a call is blocked. */
@RunWith(RobolectricTestRunner.class)
public class ChargeSafeTest {

	@Test
	public void protectionIsTurnedOffAndAnAppIsBlockedFromCalling() throws Exception {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Application app = RuntimeEnvironment.getApplication();
		PermissionControlTableTest.install(app, "com.example.dialer", 10109, "android.permission.CALL_PHONE",
				"android.permission.SEND_SMS");

		ChargeSafe screen = Robolectric.buildActivity(ChargeSafe.class).setup().get();
		ListView rows = screen.getListView();
		// Row 2 of the preference list holds the protection checkbox. The "tariff" preference is
		// checked only after the dialog's positive button has been pressed.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.antispam_checkbox).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("tariff", true));

		// The SMS preference's own intent is used as is, so the list screen gets the extras the
		// preference screen set and shows the send-message title.
		Intent sms = screen.findPreference("back_sms_preference").getIntent();
		MessageBlackList senders = Robolectric.buildActivity(MessageBlackList.class, sms).setup().get();
		assertEquals(app.getString(R.string.sendMessageTitle),
				((android.widget.TextView) senders.findViewById(R.id.titleText)).getText().toString());

		Intent calls = screen.findPreference("back_call_preference").getIntent();
		CallBlackList callers = Robolectric.buildActivity(CallBlackList.class, calls).setup().get();
		final ListView list = (ListView) callers.findViewById(R.id.listView);
		PermissionControlTableTest.waitFor(() -> list.getAdapter() != null);
		// There is exactly one row: the only installed app, which holds CALL_PHONE.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The row click is persisted right away; a fresh AppDatabase reads "1", the same value
		// MessageBlackListTest reaches by choosing block.
		assertEquals("1", new AppDatabase(app).queryPerEnable("com.example.dialer", "call_phone"));
	}
}
