/*
 * Robolectric tests of private contacts in safe mode. A contact can be added by hand or picked
 * from the call log; either way its calls and SMS move out of the system stores into AppDbHelper.
 * The SystemHookService then diverts new ones from that number as well. sms() and call() write
 * rows through the content resolver, and SystemStores counts what remains by table and where
 * clause. Moves happen in the background, so the tests poll with waitFor before checking the
 * stores.
 */
package com.lenovo.safecenter.safemode;

import static com.lenovo.safecenter.safemode.SafeModeScreens.chooseItem;
import static com.lenovo.safecenter.safemode.SafeModeScreens.click;
import static com.lenovo.safecenter.safemode.SafeModeScreens.follow;
import static com.lenovo.safecenter.safemode.SafeModeScreens.record;
import static com.lenovo.safecenter.safemode.SafeModeScreens.store;
import static com.lenovo.safecenter.safemode.SafeModeScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.SystemStores;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.systemhook.SystemHookService;
import com.lenovo.safecenter.util.CallSmsRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Private contacts added by hand or from a list take their calls and SMS along, new ones too; their records can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class PrivateContactsTest {
	private Context app;
	private SystemStores sms;
	private SystemStores callLog;

	@Before
	public void stores() {
		app = RuntimeEnvironment.getApplication();
		sms = SystemStores.sms();
		callLog = SystemStores.callLog();
	}

	@After
	public void close() {
		SafeModeScreens.closeAll();
	}

	/**
	 * Inserts a received, read SMS into the system SMS provider.
	 */
	private void sms(String address, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("type", 1);
		v.put("read", 1);
		app.getContentResolver().insert(Uri.parse("content://sms"), v);
	}

	/**
	 * Inserts a call row into the system call log.
	 */
	private void call(String number, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	@Test
	public void contactAddedByHandIsValidatedAndTakesItsCallsAndSms() throws Exception {
		// Ann's SMS uses the +86 form and her call the plain number. The 10086 rows are controls
		// that must stay in the system stores.
		sms("+8613800138000", "see you", 1000);
		sms("10086", "your bill", 1500);
		call("13800138000", CallLog.Calls.INCOMING_TYPE, 2000);
		call("10086", CallLog.Calls.OUTGOING_TYPE, 2500);

		SafeMainActivity safe = SafeModeScreens.openSafeMode("contact");
		safe.findViewById(R.id.add_contact_button).performClick();
		// Item 0 of the add menu opens the form for adding by hand.
		chooseItem(0);
		HandActivity hand = follow(safe, HandActivity.class);
		EditText number = (EditText) hand.findViewById(R.id.number_input);
		number.setText("call me");
		hand.findViewById(R.id.add_button).performClick();
		// Text that is not a number is rejected with a toast, and the form stays open.
		assertEquals(app.getString(R.string.number_invalid), ShadowToast.getTextOfLatestToast());
		number.setText("13800138000");
		((EditText) hand.findViewById(R.id.name_input)).setText("Ann");
		hand.findViewById(R.id.add_button).performClick();
		assertEquals(app.getString(R.string.contact_added), ShadowToast.getTextOfLatestToast());
		assertTrue(hand.isFinishing());

		AppDbHelper store = store();
		// The move runs in the background. This waits for one call and one SMS thread in the
		// private store and for the system call row to be gone.
		waitFor(() -> store.queryWhiteCalls().size() == 1 && store.getWhiteSmsList().size() == 1
				&& callLog.count("calls", "number='13800138000'") == 0);
		assertEquals("see you", store.getSmsByNumber("13800138000").get(0).getSmsContent());
		// The +86 SMS is filed under the plain number and removed from the system store, so both
		// number forms match.
		assertEquals(0, sms.count("sms", "address='+8613800138000'"));
		assertEquals(1, sms.count("sms", "address='10086'"));
		assertEquals(1, callLog.count("calls", "number='10086'"));

		SystemHookService hook = new SystemHookService(app);
		// The hook returns false for the private number in either form. The new SMS and call are
		// stored privately, and no system SMS row is left for the number.
		assertFalse(hook.onSmsReceived("+8613800138000", "new here"));
		assertFalse(hook.onIncomingCall("13800138000"));
		assertEquals("new here", store.getSmsByNumber("13800138000").get(1).getSmsContent());
		assertEquals(2, store.queryWhiteCalls().size());
		assertEquals(0, sms.count("sms", "address like '%13800138000'"));

		HandActivity again = SafeModeScreens.open(HandActivity.class, new Intent());
		((EditText) again.findViewById(R.id.number_input)).setText("+8613800138000");
		again.findViewById(R.id.add_button).performClick();
		// Re-adding the number in +86 form is caught as a duplicate, so the contact count stays 1.
		assertEquals(app.getString(R.string.number_exists), ShadowToast.getTextOfLatestToast());
		assertEquals(1, store.queryContacts().size());

		ListView contacts = (ListView) SafeModeScreens.openSafeMode("contact").findViewById(R.id.contact_list);
		assertEquals("Ann", ((CallSmsRecord) contacts.getAdapter().getItem(0)).getName());
	}

	@Test
	public void contactsPickedFromTheCallLogLeaveOutPrivateOnesAndTakeTheirCalls() throws Exception {
		call("13800138000", CallLog.Calls.INCOMING_TYPE, 2000);
		call("10086", CallLog.Calls.OUTGOING_TYPE, 2500);
		call("+8613900139000", CallLog.Calls.MISSED_TYPE, 3000);
		// Bob is already private. The call log holds his number in +86 form, which must still be
		// left out of the picker.
		store().insert(record("Bob", "13900139000", 0, 0, null, 0));

		SafeMainActivity safe = SafeModeScreens.openSafeMode("contact");
		safe.findViewById(R.id.add_contact_button).performClick();
		// Item 2 of the add menu opens the call-log picker.
		chooseItem(2);
		AddContract add = follow(safe, AddContract.class);
		ListView list = (ListView) add.findViewById(R.id.contractList);
		waitFor(() -> list.getAdapter() != null);
		// The picker lists 13800138000 and 10086 but not Bob.
		assertEquals(2, list.getAdapter().getCount());
		// Row order is not fixed, so the row is chosen by its number.
		int pick = "13800138000".equals(((CallSmsRecord) list.getAdapter().getItem(0)).getPhoneNumber()) ? 0 : 1;
		click(list, pick);
		add.findViewById(R.id.addButton).performClick();

		AppDbHelper store = store();
		// Adding runs in the background, and the screen finishes when it is done.
		waitFor(add::isFinishing);
		assertEquals(2, store.queryContacts().size());
		assertEquals("13800138000", store.findByNumber("13800138000").getPhoneNumber());
		// Only the picked number's call moves, keeping its incoming type. The other two rows stay
		// in the call log, which the always-true clause "1" counts.
		assertEquals(1, store.queryWhiteCalls().size());
		assertEquals(CallLog.Calls.INCOMING_TYPE, store.queryWhiteCalls().get(0).getCallType());
		assertEquals(0, callLog.count("calls", "number='13800138000'"));
		assertEquals(2, callLog.count("calls", "1"));
	}

	@Test
	public void recordsOfChosenContactsAreDeleted() throws Exception {
		AppDbHelper store = store();
		store.saveContracts(Arrays.asList(record("Ann", "13800138000", 0, 0, null, 0),
				record(null, "10086", 0, 0, null, 0)));
		store.saveCalls(Arrays.asList(record("Ann", "13800138000", 1000, 1, null, 0),
				record(null, "10086", 2000, 3, null, 1)));
		store.insertSms(record("Ann", "13800138000", 1500, 1, "hello", 1));
		store.insertSms(record(null, "10086", 2500, 1, "bill", 1));

		SafeMainActivity safe = SafeModeScreens.openSafeMode("contact");
		safe.findViewById(R.id.delete_records_button).performClick();
		// Item 0 deletes SMS only, and the picker lists both contacts.
		chooseItem(0);
		ManWhiteSms smsOnly = follow(safe, ManWhiteSms.class);
		ListView list = (ListView) smsOnly.findViewById(R.id.contact_list);
		assertEquals(2, list.getAdapter().getCount());
		click(list, 0);
		smsOnly.findViewById(R.id.confirm_button).performClick();
		assertTrue(smsOnly.isFinishing());
		// Only Ann's SMS is gone. The 10086 SMS and both calls stay.
		assertEquals(0, store.getSmsByNumber("13800138000").size());
		assertEquals(1, store.getSmsByNumber("10086").size());
		assertEquals(2, store.queryWhiteCalls().size());

		safe.findViewById(R.id.delete_records_button).performClick();
		// Item 1 deletes calls and SMS. With every contact selected, both stores are emptied while
		// the contacts themselves remain.
		chooseItem(1);
		ManWhiteSms callsAndSms = follow(safe, ManWhiteSms.class);
		callsAndSms.findViewById(R.id.select_all_button).performClick();
		callsAndSms.findViewById(R.id.confirm_button).performClick();
		waitFor(callsAndSms::isFinishing);
		assertEquals(0, store.queryWhiteCalls().size());
		assertEquals(0, store.getWhiteSmsList().size());
		assertEquals(2, store.queryContacts().size());
	}
}
