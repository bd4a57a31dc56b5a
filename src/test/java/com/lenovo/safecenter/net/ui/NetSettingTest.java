/*
 * Checks that changes made on the NetSetting screen for the first SIM are saved and take effect,
 * and that a typed month count corrects the month. Both tests set a 100 MB monthly quota through
 * NetSettingsAccessor before opening the screen. They then act on list rows found by title: tap
 * opens a row's dialog and toggle clicks its switch. Results are read back from the saved
 * settings, the alarm and broadcast records, and freshly opened screens.
 */
package com.lenovo.safecenter.net.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.item.ListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.netmonitor.PlatformTraffic;
import zenderen.modulelib.netmonitor.TrafficStatisticsService;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.netmonitor.sms.TrafficAlertSettings;

/** The SIM's traffic settings: daily limit, notices, auto-deny, correction cycle and the speed window. */
@RunWith(RobolectricTestRunner.class)
public class NetSettingTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		PlatformTraffic.uninstall();
	}

	/**
	 * Finds the row whose first line equals the title string; throws AssertionError when none
	 * matches, so a missing row fails the test plainly.
	 */
	private static int row(ListView rows, int titleId) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			if (item instanceof ListItem && rows.getContext().getString(titleId).equals(((ListItem) item).getDesc1().toString())) {
				return i;
			}
		}
		throw new AssertionError("no row " + rows.getContext().getString(titleId));
	}

	private static void tap(ListView rows, int titleId) {
		int position = row(rows, titleId);
		// Builds the row view so the click carries a view, then runs the main looper so any dialog
		// the row opens is shown.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		ShadowLooper.idleMainLooper();
	}

	private static void toggle(NetSetting screen, int titleId) {
		ListView rows = (ListView) screen.findViewById(R.id.setting_list);
		// Clicks the switch inside a row view built from the adapter, not a view taken from the
		// screen.
		rows.getAdapter().getView(row(rows, titleId), null, rows).findViewById(R.id.fq).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void settingsOfTheSimAreKeptAndTheirEffectsFollow() {
		PlatformTraffic.install();
		NetMonitorManager monitor = NetMonitorManager.getInstance();
		NetSettingsAccessor settings = monitor.getTrafficSetting(monitor.getFirstSimcard(app));
		MonthlyQuota quota = settings.getMonthlyQuota(app);
		quota.setMonthlyQuotaMb(100);
		settings.saveMonthlyQuota(app, quota);
		NetSetting screen = Robolectric.buildActivity(NetSetting.class, new Intent().putExtra("sim_slot", 0)).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.setting_list);

		tap(rows, R.string.item_daily_quota);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_edit)).setText("20");
		Dialogs.tap(R.id.positive_button);
		tap(rows, R.string.item_auto_frequency);
		// Entry 1 of the frequency list is the three-day choice, as the alarm interval and the
		// reopened summary both show.
		Dialogs.choose(1);
		Dialogs.tap(R.id.positive_button);
		// Warning, auto-deny and display start on, so one click turns each off; fixed starts off
		// and is turned on.
		toggle(screen, R.string.item_warning);
		toggle(screen, R.string.item_close_network);
		toggle(screen, R.string.item_display);
		toggle(screen, R.string.item_fixed);

		TrafficAlertSettings alerts = settings.getAlertSettings(app);
		assertEquals(20, alerts.getDailyQuotaMb());
		assertFalse(alerts.isWarningEnabled());
		assertFalse(alerts.isCloseNetwork());
		assertFalse(alerts.isDisplayEnabled());
		assertTrue(alerts.isFixed());
		ShadowAlarmManager.ScheduledAlarm correction = null;
		// Keeps the last alarm with the correction action; its repeat interval should be three
		// days.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if ("com.lenovo.safecenter.correct.traffic.SIM.service.RTC".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				correction = alarm;
			}
		}
		assertEquals(3 * AlarmManager.INTERVAL_DAY, correction.interval);
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Turning fixed on is the last step, so its FLOW_FIX broadcast is the last one sent,
		// carrying FIX as true.
		Intent fix = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.lenovo.safecenter.FLOW_FIX", fix.getAction());
		assertTrue(fix.getBooleanExtra("com.lenovo.safecenter.FLOW_FIX.FIX", false));

		// A new screen reads the saved frequency back, which shows the value was stored and not
		// only displayed.
		NetSetting again = Robolectric.buildActivity(NetSetting.class, new Intent().putExtra("sim_slot", 0)).setup().get();
		ListView shown = (ListView) again.findViewById(R.id.setting_list);
		assertEquals(app.getString(R.string.frequency_three_days), ((TextView) shown.getAdapter()
				.getView(row(shown, R.string.item_auto_frequency), null, shown).findViewById(R.id.hd)).getText().toString());
	}

	/** The count the operator gives (here typed in) corrects the month; later counts build on it. */
	@Test
	public void aCorrectedMonthIsKeptAndLaterCountsBuildOnIt() throws Exception {
		// 30 MB is recorded before the correction; the typed 50 MB replaces the month's count.
		PlatformTraffic traffic = PlatformTraffic.install().add(System.currentTimeMillis() - 2000, PlatformTraffic.IMSI, 10050, 30 * PlatformTraffic.MB);
		NetMonitorManager monitor = NetMonitorManager.getInstance();
		NetSettingsAccessor settings = monitor.getTrafficSetting(monitor.getFirstSimcard(app));
		MonthlyQuota quota = settings.getMonthlyQuota(app);
		quota.setMonthlyQuotaMb(100);
		settings.saveMonthlyQuota(app, quota);
		NetSetting screen = Robolectric.buildActivity(NetSetting.class, new Intent().putExtra("sim_slot", 0)).setup().get();

		tap((ListView) screen.findViewById(R.id.setting_list), R.string.item_month_usage);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_edit)).setText("50");
		Dialogs.tap(R.id.positive_button);
		// 10 MB more is recorded after the correction, and the service's RTC tick counts it.
		traffic.add(System.currentTimeMillis() - 1000, PlatformTraffic.IMSI, 10050, 10 * PlatformTraffic.MB);
		Robolectric.buildService(TrafficStatisticsService.class,
				new Intent("com.lenovo.safecenter.traffic.service.RTC")).create().startCommand(0, 1);
		// Runs the service's queued work so the count is stored before the main screen reads it.
		PlatformTraffic.drainWorker();

		TrafficMainUi main = Robolectric.buildActivity(TrafficMainUi.class, new Intent().putExtra("sim_slot", 0)).setup().get();
		// Free traffic is the 100 MB quota minus the 50 MB correction and the 10 MB after it, so
		// 40 MB.
		assertEquals(Formatter.formatFileSize(app, 40 * PlatformTraffic.MB),
				((TextView) main.findViewById(R.id.free_traffic)).getText().toString());
	}
}
