/*
 * Drives the traffic home screen through three states in one test: no SIM before the platform
 * traffic is installed, a SIM with no quota, and a SIM with a month of traffic against a quota.
 * After each change of the shared state the test opens a new screen rather than re-reading the old
 * one. tearDown uninstalls the platform traffic, so the next test starts with no SIM again.
 */
package com.lenovo.safecenter.net.ui;

import static org.junit.Assert.assertEquals;
import static zenderen.modulelib.netmonitor.PlatformTraffic.IMSI;
import static zenderen.modulelib.netmonitor.PlatformTraffic.MB;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.PlatformTraffic;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.sim.SimcardInfo;

/** The traffic home screen: this month's traffic of the SIM against its quota. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMainUiTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		PlatformTraffic.uninstall();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views are filled before
	 * they are read. It always asks for slot 0, the only slot the checks use.
	 */
	private Activity open() {
		// The home tile opens it by class name with the SIM's slot.
		Intent intent = new Intent().setClassName(app, "com.lenovo.safecenter.net.ui.TrafficMainUi").putExtra("sim_slot", 0);
		return Robolectric.buildActivity(TrafficMainUi.class, intent).setup().get();
	}

	/**
	 * The cast throws ClassCastException if the id names a view that is not a TextView.
	 */
	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsUsedAndLeftTrafficOfTheMonthAndTheQuotaStates() {
		Activity screen = open();
		// PlatformTraffic.install() has not run yet, so the screen must fall back to its no-SIM
		// text.
		assertEquals(app.getString(R.string.no_sim_card), text(screen, R.id.free_traffic));

		PlatformTraffic traffic = PlatformTraffic.install();
		screen = open();
		// With a SIM and no saved quota, the screen shows the not-set text and offers the set-up
		// button.
		assertEquals(app.getString(R.string.limit_not_set), text(screen, R.id.free_traffic));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setup_button).getVisibility());

		// Stamped one second before now, so the record falls inside the current month; 10050 is
		// passed as given.
		traffic.add(System.currentTimeMillis() - 1000, IMSI, 10050, 95 * MB);
		NetMonitorManager monitor = NetMonitorManager.getInstance();
		SimcardInfo sim = monitor.getFirstSimcard(app);
		MonthlyQuota quota = new MonthlyQuota();
		quota.setMonthlyQuotaMb(100);
		quota.setBillingDate(1);
		// The quota is saved for the SIM returned by getFirstSimcard and then applied, both before
		// the screen is opened again.
		monitor.getTrafficSetting(sim).saveMonthlyQuota(app, quota);
		monitor.applyPolicy(app);

		screen = open();
		// Worked example: a quota of 100 less the 95 * MB used leaves 5 * MB, formatted with the
		// same Formatter the check uses.
		assertEquals(Formatter.formatFileSize(app, 5 * MB), text(screen, R.id.free_traffic));
		assertEquals(app.getString(R.string.remaining), text(screen, R.id.traffic_status));
		assertEquals(0xffff8000, ((TextView) screen.findViewById(R.id.traffic_status)).getCurrentTextColor());
		assertEquals("100MB", text(screen, R.id.month_limit));
		assertEquals(Formatter.formatShortFileSize(app, 95 * MB), text(screen, R.id.today_used));
		// The set-up button is hidden once a quota exists.
		assertEquals(View.GONE, screen.findViewById(R.id.setup_button).getVisibility());
	}
}
