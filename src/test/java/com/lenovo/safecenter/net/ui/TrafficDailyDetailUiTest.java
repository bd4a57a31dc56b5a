/*
 * Checks the daily detail screen for the first SIM, which shows one chart column per day of the
 * current month, including today's mobile traffic, and a list of the apps that used data today.
 * The statistics service first counts 5 MB for uid 10050, and the package manager maps that uid to
 * an app labelled "Browser". The screen then loads its data off the main thread, so the test waits
 * for the loading indicator to hide.
 */
package com.lenovo.safecenter.net.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zenderen.modulelib.netmonitor.PlatformTraffic.IMSI;
import static zenderen.modulelib.netmonitor.PlatformTraffic.MB;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.net.support.TrafficUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Calendar;

import zenderen.modulelib.netmonitor.PlatformTraffic;
import zenderen.modulelib.netmonitor.TrafficStatisticsService;
import zenderen.modulelib.netmonitor.task.TimeUtils;

/** The daily chart of the billing period, and today's mobile traffic per app. */
@RunWith(RobolectricTestRunner.class)
public class TrafficDailyDetailUiTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		PlatformTraffic.uninstall();
	}

	@Test
	public void chartShowsTodaysTrafficAndTheListTheAppsThatUsedIt() throws Exception {
		// 5 MB is recorded for uid 10050 one second before now.
		PlatformTraffic.install().add(System.currentTimeMillis() - 1000, IMSI, 10050, 5 * MB);
		PackageInfo browser = new PackageInfo();
		browser.packageName = "com.example.browser";
		browser.applicationInfo = new android.content.pm.ApplicationInfo();
		browser.applicationInfo.packageName = browser.packageName;
		browser.applicationInfo.uid = 10050;
		browser.applicationInfo.nonLocalizedLabel = "Browser";
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.installPackage(browser);
		// The app list finds the app's label through its uid, so the uid must map to the package.
		packages.setPackagesForUid(10050, browser.packageName);
		// The RTC tick counts the recorded traffic, and draining runs the stored result.
		Robolectric.buildService(TrafficStatisticsService.class,
				new Intent("com.lenovo.safecenter.traffic.service.RTC")).create().startCommand(0, 1);
		PlatformTraffic.drainWorker();

		TrafficDailyDetailUi screen = Robolectric.buildActivity(TrafficDailyDetailUi.class,
				new Intent().putExtra("sim_slot", 0)).setup().get();
		// Drained again so the screen's queued loading work runs.
		PlatformTraffic.drainWorker();
		ListView apps = (ListView) screen.findViewById(R.id.appListView);
		// Waits at most 200 rounds of 20 ms for the loading indicator to hide.
		for (int i = 0; i < 200 && screen.findViewById(R.id.loadingProgress).getVisibility() != View.GONE; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}

		ViewGroup chart = (ViewGroup) screen.findViewById(R.id.dailyChartContainer);
		// The chart holds one column for each day of the current month.
		assertEquals(TimeUtils.getDaysInCurrentMonth(), chart.getChildCount());
		// Columns start at day 1, so today's column sits at index day of month minus 1.
		ViewGroup today = (ViewGroup) chart.getChildAt(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
		assertEquals(app.getString(R.string.todayLabel), ((TextView) today.getChildAt(0)).getText().toString());
		// Each column holds its label first, then a group whose second child shows the amount in
		// short size form.
		assertEquals(Formatter.formatShortFileSize(app, 5 * MB),
				((TextView) ((ViewGroup) today.getChildAt(1)).getChildAt(1)).getText().toString());

		assertEquals(1, apps.getAdapter().getCount());
		View row = apps.getAdapter().getView(0, null, apps);
		assertEquals("Browser", ((TextView) row.findViewById(R.id.uid_detail_label)).getText().toString());
		// The list row shows the same 5 MB, formatted through TrafficUtils.
		assertEquals(TrafficUtils.formatTraffic(app, 5 * MB),
				((TextView) row.findViewById(R.id.totalTrafficText)).getText().toString());
	}
}
