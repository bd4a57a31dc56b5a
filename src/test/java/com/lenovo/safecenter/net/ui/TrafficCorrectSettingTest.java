/*
 * Checks the TrafficCorrectSetting screen, which sets the SIM's location, operator and brand and
 * starts a correction. open starts the screen for slot 0 with a correct type, and tapRow and
 * Dialogs pick values. Results are read from toasts, saved preferences, the correctchanged
 * broadcast and the started service. The vendor SDK's tables stop at its licence check, so the
 * tests expect an empty location list and no query SMS.
 */
package com.lenovo.safecenter.net.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.net.traffic.OperatorPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.PlatformTraffic;
import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings;
import zenderen.modulelib.sim.MobileProviderInfo;
import zenderen.modulelib.sim.SimcardPreferences;

/** The SIM's location, operator and brand, and the operator's query SMS they lead to (up to the vendor SDK's licence check). */
@RunWith(RobolectricTestRunner.class)
public class TrafficCorrectSettingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		PlatformTraffic.uninstall();
	}

	/**
	 * The tests pass 1 where settings are edited and then saved, and 0 where settings saved
	 * beforehand lead straight to a correction.
	 */
	private TrafficCorrectSetting open(int correctType) {
		// NetSetting opens it for the SIM's slot, from its settings list.
		Intent intent = new Intent().putExtra("sim_slot", 0).putExtra("correct_type", correctType).putExtra("from", 3);
		return Robolectric.buildActivity(TrafficCorrectSetting.class, intent).setup().get();
	}

	private static void tapRow(TrafficCorrectSetting screen, int position) {
		ListView rows = (ListView) screen.findViewById(R.id.setting_list);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		ShadowLooper.idleMainLooper();
	}

	private static Intent changed(TrafficCorrectSetting screen) {
		// Returns the first correctchanged broadcast sent, or null until the background lookup
		// ends.
		for (Intent broadcast : shadowOf(screen.getApplication()).getBroadcastIntents()) {
			if ("com.lenovo.safecenter.net.traffic.correctchanged".equals(broadcast.getAction())) {
				return broadcast;
			}
		}
		return null;
	}

	private static AutoCorrectSettings autoCorrectSettingsOf(TrafficCorrectSetting screen) {
		NetMonitorManager monitor = NetMonitorManager.getInstance();
		// Reads the auto-correct settings of the first SIM, where a found query address would be
		// stored.
		return monitor.getTrafficSetting(monitor.getFirstSimcard(screen)).getAutoCorrectSettings(screen);
	}

	private static String summary(TrafficCorrectSetting screen, int position) {
		ListView rows = (ListView) screen.findViewById(R.id.setting_list);
		// A row's summary sits in the hd view of the row view built from the adapter.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.hd)).getText().toString();
	}

	/**
	 * The vendor SDK's code tables stop at its licence check (no licence is held): the province
	 * list is empty, so no location can be chosen and saving asks for the missing settings.
	 */
	@Test
	public void theLocationListIsEmptyAtTheLicenceCheckSoNothingIsSaved() {
		PlatformTraffic.install();
		TrafficCorrectSetting screen = open(1);
		// Row 0 opens the location dialog, whose list has no entries.
		tapRow(screen, 0);
		assertEquals(0, Dialogs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter().getCount());

		screen.findViewById(R.id.correct_button).performClick();
		assertEquals(app.getString(R.string.setting_incomplete), ShadowToast.getTextOfLatestToast());
		// The province stays empty, so nothing was saved for the SIM.
		assertTrue(android.text.TextUtils.isEmpty(OperatorPrefs.create(app, NetMonitorManager.getInstance().getFirstSimcard(app)).getProvince()));
	}

	/**
	 * With the SIM's location, operator and brand known from before, correcting looks the
	 * operator's query SMS up in the vendor SDK, which stops at its licence check: no query is found.
	 */
	@Test
	public void correctingFindsNoOperatorQueryAtTheLicenceCheck() throws Exception {
		PlatformTraffic.install();
		// Settings are stored for the first SIM in advance, so the screen opens with every field
		// known.
		SimcardPreferences known = SimcardPreferences.getInstanceForSimcard(app, NetMonitorManager.getInstance().getFirstSimcard(app));
		known.setProvince("Guangdong");
		known.setCity("Shenzhen");
		known.setOperator(MobileProviderInfo.MobileOperator.CHINA_MOBILE);
		known.setBrands(app.getString(R.string.china_mobile_brand_second));
		TrafficCorrectSetting screen = open(0);
		screen.findViewById(R.id.correct_button).performClick();
		assertEquals(app.getString(R.string.correcting), ShadowToast.getTextOfLatestToast());
		// The query is looked up off the main thread, which ends by telling the settings screen.
		for (int i = 0; i < 200 && changed(screen) == null; i++) {
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();

		// No query was found, so the broadcast carries no address and none is saved.
		assertNull(changed(screen).getStringExtra("sms_address"));
		assertTrue(android.text.TextUtils.isEmpty(autoCorrectSettingsOf(screen).getSmsAddress()));
		// The correction still starts SecurityService with correct set to true.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.lenovo.safecenter.services.SecurityService", service.getComponent().getClassName());
		assertTrue(service.getBooleanExtra("correct", false));
	}

	/** A SIM of an operator the app does not know leaves the operator unset; saving asks for it. */
	@Test
	public void savingWithoutAnOperatorAsksForTheMissingSettingAndSavesNothing() {
		PlatformTraffic.install();
		// The subscriber id matches no operator the app knows, so the operator stays unset.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("310260123456789");
		SimcardPreferences known = SimcardPreferences.getInstanceForSimcard(app, NetMonitorManager.getInstance().getFirstSimcard(app));
		known.setProvince("Guangdong");
		known.setCity("Shenzhen");
		TrafficCorrectSetting screen = open(1);
		// Row 1 shows the operator; the first entry of row 2's dialog is then picked, yet the
		// brand stays unset because saving stops at the missing operator.
		assertEquals(app.getString(R.string.not_set), summary(screen, 1));
		tapRow(screen, 2);
		Dialogs.choose(0);

		screen.findViewById(R.id.correct_button).performClick();
		assertEquals(app.getString(R.string.setting_incomplete), ShadowToast.getTextOfLatestToast());
		// The screen stays open after the incomplete-settings toast.
		assertFalse(screen.isFinishing());
		assertNull(known.getBrands());
	}

	@Test
	public void aSingleSimPhonesSimIsFoundWithTheOperatorOfItsImsi() {
		PlatformTraffic.install();
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460019876543210");

		TrafficMainUi main = Robolectric.buildActivity(TrafficMainUi.class, new Intent().putExtra("sim_slot", 0)).setup().get();
		// With a single SIM, the control that switches between SIMs is hidden.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.sim_switch).getVisibility());
		// The SIM in slot 0 takes its IMSI from the telephony service.
		assertEquals("460019876543210", NetMonitorManager.getInstance().getSimcardInSlot(app, 0, false).getImsi());
		// The operator row shows the operator string the code matches to that IMSI.
		assertEquals(app.getString(R.string.china_unicom), summary(open(1), 1));
	}
}
