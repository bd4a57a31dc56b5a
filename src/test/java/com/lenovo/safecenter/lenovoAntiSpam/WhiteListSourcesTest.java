/*
 * Checks that callers picked from the call log join the white list, and what happens when a picked
 * number is already on it. Each step opens the picker through addCalls, which waits for its list,
 * selects numbers and presses add. The test then waits for the screen to finish and reads the
 * white list through ListScreens. The call log, black list and white list are set up first, and
 * the picker's count of two depends on that setup.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.lenovoAntiSpam.model.ContactEntry;
import com.lenovo.safecenter.lenovoAntiSpam.views.ManAddWhiteContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** White-list entries taken from the call log, with the choice for numbers already listed. */
@RunWith(RobolectricTestRunner.class)
public class WhiteListSourcesTest {

	/**
	 * Inserts one call-log row through the content resolver; a null name is stored as given.
	 */
	private static void call(String number, String name) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", name);
		values.put("date", 1338508800000L);
		values.put("type", 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://call_log/calls"), values);
	}

	/** Opens the call-log picker, selects the numbers given (all when none) and adds them. */
	private static ManAddWhiteContract addCalls(String... numbers) throws Exception {
		ManAddWhiteContract screen = Robolectric.buildActivity(ManAddWhiteContract.class,
				new Intent().putExtra("from", "call")).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.contact_list);
		// The picker fills its adapter after setup returns, so items are read only once the
		// adapter exists.
		HarassLogs.waitFor(() -> list.getAdapter() != null);
		// Three callers are logged but only two are offered; the test blacklists the third.
		assertEquals(2, list.getAdapter().getCount());
		// With no numbers given, select-all picks every row, and the loop below clicks nothing
		// because the empty list contains no number.
		if (numbers.length == 0) {
			screen.findViewById(R.id.select_all).performClick();
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (Arrays.asList(numbers).contains(((ContactEntry) list.getAdapter().getItem(i)).getNumber())) {
				list.performItemClick(null, i, i);
			}
		}
		// Pressing add either finishes the screen or, when a picked number is already listed,
		// opens a dialog first.
		screen.findViewById(R.id.btn_add).performClick();
		return screen;
	}

	private static String nameOf(String number) {
		// Returns the name of the first white-list entry with that number, or null when no entry
		// has it.
		for (BlackInfo info : ListScreens.whiteList()) {
			if (info.getPhoneNumber().equals(number)) {
				return info.getName();
			}
		}
		return null;
	}

	@Test
	public void callersAddedAtOnceOrSkippingOrReplacingListedNumbers() throws Exception {
		SystemStores.callLog();
		call("13800000001", "Anna");
		call("13800000002", null);
		call("13900000009", "Spam");
		ListScreens.black("13900000009", 1);
		ListScreens.white("13800000001", "Ann");
		// The list is fetched once, before any add; the later size checks rely on it growing as
		// broadcasts are sent.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();

		ManAddWhiteContract screen = addCalls("13800000002");
		HarassLogs.waitFor(screen::isFinishing);
		// Only the unlisted number was picked, so it is added with no dialog: two entries and one
		// change broadcast.
		assertEquals(2, ListScreens.whiteList().size());
		assertEquals("com.lenovo.antispam.whiteperson.change", sent.get(0).getAction());

		screen = addCalls();
		// Both offered numbers are now listed; declining keeps "Ann" and sends no broadcast, so
		// the count stays at 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
		HarassLogs.waitFor(screen::isFinishing);
		assertEquals(2, ListScreens.whiteList().size());
		assertEquals("Ann", nameOf("13800000001"));
		assertEquals(1, sent.size());

		screen = addCalls();
		// Confirming replaces the listed entries: the call-log name "Anna" takes the place of
		// "Ann", the list stays at 2, and a second broadcast goes out.
		ListScreens.confirm();
		HarassLogs.waitFor(screen::isFinishing);
		assertEquals(2, ListScreens.whiteList().size());
		assertEquals("Anna", nameOf("13800000001"));
		assertEquals(2, sent.size());
	}
}
