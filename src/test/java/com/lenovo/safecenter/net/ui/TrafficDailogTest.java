package com.lenovo.safecenter.net.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.netmonitor.PlatformTraffic;
import zenderen.modulelib.netmonitor.TrafficStatisticsService;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Quota-exceeded dialog: opened when the quota is used up, it turns mobile data off now, or keeps it. */
@RunWith(RobolectricTestRunner.class)
public class TrafficDailogTest {

	@After
	public void tearDown() {
		PlatformTraffic.uninstall();
	}

	private Activity start() {
		// PageNavigateHandler starts it by class name with the "sim_slot" extra.
		Intent intent = new Intent().putExtra("sim_slot", 0);
		return Robolectric.buildActivity(TrafficDailog.class, intent).setup().get();
	}

	private TelephonyManager telephony() {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		shadowOf(tm).setDataEnabled(true);
		return tm;
	}

	@Test
	public void countdownButtonTurnsMobileDataOff() {
		TelephonyManager tm = telephony();
		Activity dialog = start();
		dialog.findViewById(R.id.countdownButton).performClick();
		assertFalse(tm.isDataEnabled());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void keepButtonLeavesMobileDataOn() {
		TelephonyManager tm = telephony();
		Activity dialog = start();
		dialog.findViewById(R.id.keepButton).performClick();
		assertTrue(tm.isDataEnabled());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void aSecondResumeDoesNotSpeedUpTheCountdown() throws Exception {
		Intent intent = new Intent().putExtra("sim_slot", 0);
		ActivityController<TrafficDailog> controller = Robolectric.buildActivity(TrafficDailog.class, intent).setup();
		controller.pause().resume();
		Thread.sleep(2500);
		ShadowLooper.idleMainLooper();
		TrafficDailog dialog = controller.get();
		assertEquals(String.format(dialog.getString(R.string.countdownFormat), 18),
				((TextView) dialog.findViewById(R.id.countdownButton)).getText().toString());
		dialog.findViewById(R.id.keepButton).performClick(); // stops the countdown before it turns data off in a later test
	}

	@Test
	public void quotaUsedUpWithMobileDataOnAndAutoDenyOpensTheDialog() throws Exception {
		PlatformTraffic traffic = PlatformTraffic.install();
		telephony();
		NetMonitorManager monitor = NetMonitorManager.getInstance();
		NetSettingsAccessor settings = monitor.getTrafficSetting(monitor.getFirstSimcard(RuntimeEnvironment.getApplication()));
		MonthlyQuota quota = settings.getMonthlyQuota(RuntimeEnvironment.getApplication());
		quota.setMonthlyQuotaMb(100);
		settings.saveMonthlyQuota(RuntimeEnvironment.getApplication(), quota);
		traffic.add(System.currentTimeMillis() - 1000, PlatformTraffic.IMSI, 10050, 120 * PlatformTraffic.MB);

		Robolectric.buildService(TrafficStatisticsService.class,
				new Intent("com.lenovo.safecenter.traffic.service.RTC")).create().startCommand(0, 1);
		PlatformTraffic.drainWorker();
		ShadowLooper.idleMainLooper();

		Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TrafficDailog.class.getName(), dialog.getComponent().getClassName());
	}
}
