/*
 * Exercises the anti-spam settings screen, opened from the harassment log's settings button,
 * against the local server from HarassLogs. Toggling a switch must write a system setting. The
 * download rows must fetch the cloud black list and the SMS rule library and show the update in
 * their summaries. Smart interception and the call interception mode must change what
 * SystemHookService lets through. click finds a preference row by key and clicks it, as a user
 * would. Teardown restores the server address and zeroes the static blocked counts.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity;
import com.lenovo.safecenter.lenovoAntiSpam.utils.SmsCheckUtils;
import com.lenovo.safecenter.lenovoAntiSpam.views.HarssPreActivity;
import com.lenovo.safecenter.systemhook.SystemHookService;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.util.SafeListUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The anti-spam settings: switches, the cloud black list and the SMS rule library from the sync server. */
@RunWith(RobolectricTestRunner.class)
public class HarassSettingsTest {
	private final HarassLogs server = new HarassLogs();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server.startServer();
	}

	@After
	public void stop() {
		server.stopServer();
		AppUtils.blockedSmsCount = 0;
		AppUtils.blockedCallCount = 0;
	}

	/**
	 * Builds the settings activity from the intent the log's button started, so it receives any
	 * extras the log adds.
	 */
	private HarssPreActivity openSettings() {
		AntiSpamLogActivity log = Robolectric.buildActivity(AntiSpamLogActivity.class).setup().get();
		log.findViewById(R.id.settings_button).performClick();
		Intent settings = shadowOf(log).getNextStartedActivity();
		return Robolectric.buildActivity(HarssPreActivity.class, settings).setup().get();
	}

	/**
	 * Skips list items that are not a Preference and matches the rest by key. It returns the
	 * preference so a test can watch its summary, and fails if no row has the key.
	 */
	private static Preference click(HarssPreActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
				return (Preference) rows.getItem(i);
			}
		}
		throw new AssertionError("no row " + key);
	}

	@Test
	public void switchIsMirroredAndTheCloudBlackListIsDownloaded() throws Exception {
		HarssPreActivity settings = openSettings();
		// The switch's new state must be written to the system setting localBlackCall_mode_on as
		// 0.
		click(settings, "openlocalcallharass");
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), "localBlackCall_mode_on", -1));

		// The first answer adds two call numbers and one SMS number under a lastin tag, with an
		// empty expire tag. The first request must carry an empty lastintag, and getNetBlackByType
		// must return the two call numbers in order.
		server.answer = "<blacklist><lastin tag=\"1338508800000\"><call>95555,01099990000</call><sms>10690000</sms>"
				+ "</lastin><expire tag=\"\"></expire></blacklist>";
		Preference download = click(settings, "downnetblack");
		HarassLogs.waitFor(() -> download.getSummary().toString().endsWith("2012-06-01"));
		assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/1.0/blacknolistsync?lastintag=&"));
		assertEquals(Arrays.asList("95555", "01099990000"), SafeListUtils.getNetBlackByType(app));

		// The second answer expires 95555, leaving one number. The request must now send the
		// lastin tag kept from the first answer.
		server.answer = "<blacklist><lastin tag=\"1338508800000\"></lastin><expire tag=\"1341100800000\">"
				+ "<call>95555</call></expire></blacklist>";
		click(settings, "downnetblack");
		HarassLogs.waitFor(() -> SafeListUtils.getNetBlackByType(app).size() == 1);
		assertTrue(server.requests.get(1), server.requests.get(1).contains("lastintag=1338508800000"));
	}

	@Test
	public void smartInterceptionSwitchedOnTakesSpamAndChargeSmsButNotFromTheWhiteList() {
		// onSmsReceived returns true for messages that reach the inbox: the calls on the lines
		// checked true add up to three received rows. Before the switch the invoice text passes.
		// After it, the invoice text and the charge text are taken, while an ordinary text and any
		// text from the white number still pass.
		SystemStores inbox = SystemStores.sms();
		ListScreens.white("13700004444", "Mum");
		SystemHookService hook = new SystemHookService(app);
		assertTrue(hook.onSmsReceived("10690000", "Invoice for sale"));
		click(openSettings(), "openintellectharass");
		assertFalse(hook.onSmsReceived("10690000", "Invoice for sale"));
		assertFalse(hook.onSmsReceived("10660000", "Reply 8 to subscribe"));
		assertTrue(hook.onSmsReceived("10690000", "See you at 8"));
		assertTrue(hook.onSmsReceived("13700004444", "Invoice for sale"));
		assertEquals(3, inbox.count("sms", "type=1"));
		// Index 0 is the later charge message and index 1 the earlier invoice, logged with
		// fromType 5.
		assertEquals("Reply 8 to subscribe", HarassLogs.logs("0").get(0).body);
		assertEquals(5, HarassLogs.logs("0").get(1).fromType);
	}

	@Test
	public void callInterceptionModeLetsOnlyTheWhiteListOrAlsoPublicNumbersThrough() {
		ListScreens.white("13700004444", "Mum");
		SystemHookService hook = new SystemHookService(app);
		HarssPreActivity settings = openSettings();
		assertFalse(hook.onIncomingCall("13500001111"));
		// Mode items 1 and 2 are chosen in turn. In both, the unknown number is intercepted and
		// logged with fromType 7 and then 8, and the white number passes. 110 is intercepted only
		// in mode 1.
		for (int mode = 1; mode <= 2; mode++) {
			click(settings, "setInterCallMode");
			AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
			shadowOf(modes).clickOnItem(mode);
			modes.dismiss(); // the list posts its dismiss to a window that is never drawn here
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(hook.onIncomingCall("13500001111"));
			assertEquals(6 + mode, HarassLogs.logs("1").get(0).fromType);
			assertFalse(hook.onIncomingCall("13700004444"));
			assertEquals(mode == 1, hook.onIncomingCall("110")); // the police's number of the common numbers
		}
	}

	@Test
	public void smsAreClassifiedByTheRuleLibraryAndANewerOneIsDownloaded() throws Exception {
		// The built-in library, at version 1, judges by sender and text together. The same invoice
		// text is spam from 10690000 but good from 10086. A loan text is unsure, and ChargeChecker
		// marks the subscribe text from 10660000 as spam.
		assertEquals(SmsCheckUtils.CHECK_SPAM, SmsCheckUtils.checkSmsAction(app, "10690000", "Invoice for sale"));
		assertEquals(SmsCheckUtils.CHECK_GOOD, SmsCheckUtils.checkSmsAction(app, "10086", "Invoice for sale"));
		assertEquals(SmsCheckUtils.CHECK_UNSURE, SmsCheckUtils.checkSmsAction(app, "10690000", "Fast loan"));
		assertEquals(SmsCheckUtils.CHECK_GOOD, SmsCheckUtils.checkSmsAction(app, "10690000", "See you at 8"));
		assertEquals(SmsCheckUtils.CHECK_SPAM, SmsCheckUtils.ChargeChecker(app, "10660000", "Reply 8 to subscribe"));
		assertEquals("1", SmsCheckUtils.getSysVersion(app));

		HarssPreActivity settings = openSettings();
		// The answer is a version line, a time line and one rule line whose fields are separated
		// by ';'. After the download the version must read 2. The case-insensitive pattern
		// (?i)lottery then makes "Lottery winner" spam.
		server.answer = "version=2\ntime=1341100800000\n3;2;content;(?i)lottery\n";
		Preference rules = click(settings, "downsysblack");
		HarassLogs.waitFor(() -> rules.getSummary().toString().endsWith("2012-07-01"));
		assertEquals("2", SmsCheckUtils.getSysVersion(app));
		assertEquals(SmsCheckUtils.CHECK_SPAM, SmsCheckUtils.checkSmsAction(app, "10690000", "Lottery winner"));
		// The final idle lets anything the download still posted run before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
