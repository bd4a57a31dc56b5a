package com.lenovo.safecenter.net.ui;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowLooper;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.PlatformTraffic;
import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings;
import zenderen.modulelib.sim.SimcardInfo;

/** The SIM's location, operator and brand, and the operator's query SMS they lead to. */
@RunWith(RobolectricTestRunner.class)
public class TrafficCorrectSettingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		PlatformTraffic.uninstall();
	}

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

	/** Guangdong, Shenzhen; China Mobile, its second brand; then the button. */
	private static void chooseShenzhenMobile(TrafficCorrectSetting screen) throws Exception {
		tapRow(screen, 0);
		Dialogs.choose(18);
		Dialogs.choose(1);
		tapRow(screen, 1);
		Dialogs.choose(0);
		tapRow(screen, 2);
		Dialogs.choose(1);
		screen.findViewById(R.id.correct_button).performClick();
		// The query is looked up off the main thread, which ends by telling the settings screen.
		for (int i = 0; i < 200 && changed(screen) == null; i++) {
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	private static Intent changed(TrafficCorrectSetting screen) {
		for (Intent broadcast : shadowOf(screen.getApplication()).getBroadcastIntents()) {
			if ("com.lenovo.safecenter.net.traffic.correctchanged".equals(broadcast.getAction())) {
				return broadcast;
			}
		}
		return null;
	}

	private static AutoCorrectSettings autoCorrectSettingsOf(TrafficCorrectSetting screen) {
		NetMonitorManager monitor = NetMonitorManager.getInstance();
		return monitor.getTrafficSetting(monitor.getFirstSimcard(screen)).getAutoCorrectSettings(screen);
	}

	private static String summary(TrafficCorrectSetting screen, int position) {
		ListView rows = (ListView) screen.findViewById(R.id.setting_list);
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.hd)).getText().toString();
	}

	@Test
	public void locationOperatorAndBrandAreSavedByNameAndByCode() throws Exception {
		PlatformTraffic.install();
		chooseShenzhenMobile(open(1));

		TrafficCorrectSetting again = open(1);
		assertEquals("Guangdong,Shenzhen", summary(again, 0));
		assertEquals(app.getString(R.string.china_mobile), summary(again, 1));
		assertEquals(app.getString(R.string.china_mobile_brand_second), summary(again, 2));
		SimcardInfo sim = NetMonitorManager.getInstance().getFirstSimcard(app);
		OperatorPrefs codes = OperatorPrefs.create(app, sim);
		assertEquals("44", codes.getProvince());
		assertEquals("4402", codes.getCity());
		assertEquals("1", codes.getCarry());
		assertEquals("12", codes.getBrand());
	}

	@Test
	public void correctingSendsTheOperatorsQueryForTheChosenSim() throws Exception {
		PlatformTraffic.install();
		TrafficCorrectSetting screen = open(0);
		chooseShenzhenMobile(screen);

		AutoCorrectSettings query = autoCorrectSettingsOf(screen);
		assertEquals("10086", query.getSmsAddress());
		assertEquals("CXLL", query.getSmsMessage());
		assertEquals("10086", changed(screen).getStringExtra("sms_address"));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.lenovo.safecenter.services.SecurityService", service.getComponent().getClassName());
		assertTrue(service.getBooleanExtra("correct", false));
	}

	@Test
	public void aSingleSimPhonesSimIsFoundWithTheOperatorOfItsImsi() {
		PlatformTraffic.install();
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460019876543210");

		TrafficMainUi main = Robolectric.buildActivity(TrafficMainUi.class, new Intent().putExtra("sim_slot", 0)).setup().get();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.sim_switch).getVisibility());
		assertEquals("460019876543210", NetMonitorManager.getInstance().getSimcardInSlot(app, 0, false).getImsi());
		assertEquals(app.getString(R.string.china_unicom), summary(open(1), 1));
	}
}
