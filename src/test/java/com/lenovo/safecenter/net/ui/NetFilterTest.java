/*
 * Checks that denying an app mobile data on the NetFilter screen saves the app's uid, runs its
 * iptables rule as root and runs the rule again at boot. PlatformTraffic supplies traffic for uid
 * 10050 and records the root command lines. loaded waits for the screen's list, and the test polls
 * for the saved uid after pausing the screen. A second screen then shows the app still denied.
 */
package com.lenovo.safecenter.net.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zenderen.modulelib.netmonitor.PlatformTraffic.IMSI;
import static zenderen.modulelib.netmonitor.PlatformTraffic.MB;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import zenderen.modulelib.netmonitor.PlatformTraffic;
import zenderen.modulelib.netmonitor.TrafficMainBroadcastReceiver;

/** The per-app firewall: an app denied mobile data gets its iptables rules, kept and applied again at boot. */
@RunWith(RobolectricTestRunner.class)
public class NetFilterTest {
	/**
	 * The rule line expected among the recorded root commands for uid 10050.
	 */
	private static final String DROP = "iptables -A lesafefw -o rmnet+ -m owner --uid-owner 10050 -j DROP";
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		PlatformTraffic.uninstall();
	}

	private static ListView loaded(NetFilter screen) throws InterruptedException {
		// Waits at most 200 rounds of 20 ms, about 4 seconds, for the progress bar to hide.
		for (int i = 0; i < 200 && screen.findViewById(R.id.progressBar).getVisibility() != View.GONE; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return (ListView) screen.findViewById(R.id.listView);
	}

	private String deniedUids() {
		// Denied uids are kept as one string in the "system info" preferences, each uid followed
		// by ";".
		return app.getSharedPreferences("system info", 0).getString("selected uids", "");
	}

	@Test
	public void denyingMobileDataToAnAppRunsItsRulesKeepsItAndAppliesItAgainAtBoot() throws Exception {
		PlatformTraffic traffic = PlatformTraffic.install().add(System.currentTimeMillis() - 1000, IMSI, 10050, 3 * MB);
		ActivityController<NetFilter> controller = Robolectric.buildActivity(NetFilter.class).setup();
		ListView apps = loaded(controller.get());
		assertEquals(10050, apps.getAdapter().getItemId(0));
		apps.getAdapter().getView(0, null, apps).findViewById(R.id.mobileCheck).performClick();
		// Pausing the screen triggers the save, which the loop below polls for.
		controller.pause();
		for (int i = 0; i < 200 && deniedUids().isEmpty(); i++) {
			Thread.sleep(20);
		}

		assertEquals("10050;", deniedUids());
		assertTrue(traffic.rootLines().toString(), traffic.rootLines().contains(DROP));

		// Only lines recorded after this point count, so the check below shows that the boot
		// receiver ran the rule again.
		int before = traffic.rootLines().size();
		new TrafficMainBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the receiver's queued work before the recorded lines are read.
		PlatformTraffic.drainWorker();
		assertTrue(traffic.rootLines().subList(before, traffic.rootLines().size()).contains(DROP));

		NetFilter again = Robolectric.buildActivity(NetFilter.class).setup().get();
		ListView rows = loaded(again);
		assertEquals(false, ((zenderen.modulelib.netmonitor.netstats.NetAppGroup) rows.getAdapter().getItem(0)).isMobileEnabled());
	}
}
