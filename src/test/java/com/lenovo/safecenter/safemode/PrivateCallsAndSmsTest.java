/*
 * Robolectric tests of the safe-mode private call log, private SMS threads and conversations. They
 * use SafeModeScreens helpers: store() for the AppDbHelper, record() to build rows, click() and
 * chooseItem() to pick a list row and then a dialog item, and follow() to open the next started
 * activity. platform() enables telephony messaging and registers an isms binder service, so sends
 * reach Robolectric's SmsManager shadow, where the tests read the last sent parameters. Every
 * screen is closed after each test.
 */
package com.lenovo.safecenter.safemode;

import static com.lenovo.safecenter.safemode.SafeModeScreens.chooseItem;
import static com.lenovo.safecenter.safemode.SafeModeScreens.click;
import static com.lenovo.safecenter.safemode.SafeModeScreens.follow;
import static com.lenovo.safecenter.safemode.SafeModeScreens.record;
import static com.lenovo.safecenter.safemode.SafeModeScreens.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.SystemStores;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.util.CallSmsRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Arrays;

/** The private call log and the private SMS threads and conversations. */
@RunWith(RobolectricTestRunner.class)
public class PrivateCallsAndSmsTest {
	private Context app;
	private AppDbHelper store;

	@Before
	public void platform() {
		app = RuntimeEnvironment.getApplication();
		store = store();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
	}

	@After
	public void close() {
		SafeModeScreens.closeAll();
	}

	@Test
	public void callsAreListedCalledOpenedDeletedAndCleared() {
		// Ann's call at 3000 is newer than the 10086 call at 1000, so Ann is row 0.
		store.saveCalls(Arrays.asList(record("Ann", "13800138000", 3000, CallLog.Calls.INCOMING_TYPE, null, 1),
				record(null, "10086", 1000, CallLog.Calls.MISSED_TYPE, null, 1)));
		SafeMainActivity safe = SafeModeScreens.openSafeMode("call");
		ListView list = (ListView) safe.findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());

		click(list, 0);
		// Item 1 of the row menu places a call; item 0 opens the SMS conversation and item 2
		// deletes.
		chooseItem(1);
		Intent call = shadowOf(safe).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());
		// Calling from the record sets its read value to 0.
		assertEquals(0, store.queryWhiteCalls().get(0).getRead());

		click(list, 0);
		chooseItem(0);
		assertEquals("13800138000", follow(safe, WhiteSmsShowByNumber.class).getIntent().getStringExtra("number"));

		click(list, 0);
		chooseItem(2);
		assertEquals(1, list.getAdapter().getCount());
		// Deleting row 0 removed Ann's call, leaving 10086.
		assertEquals("10086", store.queryWhiteCalls().get(0).getPhoneNumber());

		safe.findViewById(R.id.clear_button).performClick();
		// Clearing asks for confirmation first; the positive button empties both the store and the
		// list.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		assertEquals(0, store.queryWhiteCalls().size());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void threadsOpenToTheirConversationWhichIsReadDeletedAndAnsweredUnlessInAirplaneMode() {
		SystemStores sms = SystemStores.sms();
		// Two messages from Ann and one from 10086 form two threads. Ann's thread, whose newest
		// message is at 3000, sorts first with count 2.
		store.insertSms(record("Ann", "13800138000", 1000, 1, "are you there?", 1));
		store.insertSms(record("Ann", "13800138000", 3000, 1, "call me", 1));
		store.insertSms(record(null, "10086", 2000, 1, "your bill", 1));
		SafeMainActivity safe = SafeModeScreens.openSafeMode("sms");
		ListView threads = (ListView) safe.findViewById(R.id.white_sms_list);
		assertEquals(2, threads.getAdapter().getCount());
		CallSmsRecord newest = (CallSmsRecord) threads.getAdapter().getItem(0);
		assertEquals("call me", newest.getSmsContent());
		assertEquals(2, newest.getCount());

		click(threads, 0);
		WhiteSmsShowByNumber conversation = follow(safe, WhiteSmsShowByNumber.class);
		ListView messages = (ListView) conversation.findViewById(R.id.sms_list);
		assertEquals(2, messages.getAdapter().getCount());
		// The conversation lists messages oldest first. Opening it sets read to 0 on index 1,
		// "call me".
		assertEquals(0, store.getSmsByNumber("13800138000").get(1).getRead());
		// The second-SIM send button is hidden on a phone without a second active SIM.
		assertEquals(View.GONE, conversation.findViewById(R.id.send_second_button).getVisibility());

		((EditText) conversation.findViewById(R.id.content_edit)).setText("on my way");
		conversation.findViewById(R.id.send_button).performClick();
		assertEquals("13800138000",
				shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The sent message is appended at index 2 with type 2. It is also written to the system
		// SMS store for that address.
		CallSmsRecord sent = store.getSmsByNumber("13800138000").get(2);
		assertEquals("on my way", sent.getSmsContent());
		assertEquals(2, sent.getSmsType());
		assertEquals(3, messages.getAdapter().getCount());
		assertEquals(1, sms.count("sms", "address='13800138000' and type=2"));

		// Android answers Settings.System reads of this moved key from Settings.Global; Robolectric keeps both apart.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		// Both settings tables are set because of the difference described above.
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		((EditText) conversation.findViewById(R.id.content_edit)).setText("again");
		conversation.findViewById(R.id.send_button).performClick();
		// In airplane mode the send only shows a toast and stores nothing, so the count stays 3.
		assertEquals(app.getString(R.string.airplane_mode_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(3, store.getSmsByNumber("13800138000").size());

		click(messages, 0);
		// Item 0 of a message's menu deletes it. Removing the oldest leaves "call me" first.
		chooseItem(0);
		assertEquals(2, store.getSmsByNumber("13800138000").size());
		assertEquals("call me", store.getSmsByNumber("13800138000").get(0).getSmsContent());

		// The long-click listener is invoked directly for row 1, the 10086 thread; item 2 then
		// deletes the whole thread.
		threads.getOnItemLongClickListener().onItemLongClick(threads, null, 1, 1);
		chooseItem(2);
		assertEquals(0, store.getSmsByNumber("10086").size());
		assertEquals(1, threads.getAdapter().getCount());
	}

	@Test
	public void dualSimPhoneSendsThroughTheSecondSim() {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Two modem slots: slot 0 has no SIM and slot 1 is ready with subscription id 12.
		shadowOf(telephony).setActiveModemCount(2);
		shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
		shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
		shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
				.setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1)
						.buildSubscriptionInfo());
		WhiteSmsShowByNumber conversation = SafeModeScreens.open(WhiteSmsShowByNumber.class,
				new Intent().putExtra("number", "10086"));
		// The first send button is disabled because slot 0 has no SIM.
		assertFalse(conversation.findViewById(R.id.send_button).isEnabled());
		((EditText) conversation.findViewById(R.id.content_edit)).setText("balance");
		// The second button sends through the SmsManager of subscription 12 and stores the message
		// privately.
		conversation.findViewById(R.id.send_second_button).performClick();
		assertEquals("10086",
				shadowOf(SmsManager.getSmsManagerForSubscriptionId(12)).getLastSentMultipartTextMessageParams()
						.getDestinationAddress());
		assertEquals("balance", store.getSmsByNumber("10086").get(0).getSmsContent());
	}
}
