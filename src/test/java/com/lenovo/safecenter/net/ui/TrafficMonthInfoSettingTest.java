/*
 * Sets a 200 quota and a billing day on the setting screen, reached through the traffic screen's
 * set-up button. It then checks that three places pick up the change: the traffic screen that is
 * still open, a newly opened setting screen and the home tile. The save runs on the platform
 * worker, so the worker is drained and the main looper idled before anything is read.
 */
package com.lenovo.safecenter.net.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zenderen.modulelib.netmonitor.PlatformTraffic.IMSI;
import static zenderen.modulelib.netmonitor.PlatformTraffic.MB;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;
import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import zenderen.modulelib.netmonitor.PlatformTraffic;

/** Setting the monthly quota and the billing day: the traffic screen and the home tile follow. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMonthInfoSettingTest {

	@After
	public void tearDown() {
		PlatformTraffic.uninstall();
	}

	@Test
	public void quotaAndBillingDayReachTheTrafficScreenAndTheHomeTile() throws Exception {
		// A single record of 30 * MB, one second old, is the month's only traffic.
		PlatformTraffic.install().add(System.currentTimeMillis() - 1000, IMSI, 10050, 30 * MB);
		// The main screen is kept open; the check at the end reads it again without reopening it,
		// so the saved setting must reach a screen that is already open.
		Activity main = Robolectric.buildActivity(TrafficMainUi.class, new Intent().putExtra("sim_slot", 0)).setup().get();
		main.findViewById(R.id.setup_button).performClick();
		// The setting screen is built from the intent the set-up button started, as it would be on
		// a device.
		Activity setting = Robolectric.buildActivity(TrafficMonthInfoSetting.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		((EditText) setting.findViewById(R.id.et_month_traffic)).setText("200");
		// The day of the month is read from the default calendar, the same one the billing day is
		// checked against.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		setting.findViewById(R.id.start_day).performClick();
		// The chooser index is zero-based: index today − 1 picks day today, which the reopened
		// screen shows.
		Dialogs.choose(today - 1);
		setting.findViewById(R.id.confirm_text).performClick();
		// The worker is drained first, then the main looper is idled; reading after only one of
		// them would see the old quota.
		PlatformTraffic.drainWorker();
		ShadowLooper.idleMainLooper();

		assertEquals("200MB", ((TextView) main.findViewById(R.id.month_limit)).getText().toString());
		Activity again = Robolectric.buildActivity(TrafficMonthInfoSetting.class, new Intent()).setup().get();
		assertEquals(String.valueOf(today), ((TextView) again.findViewById(R.id.start_day)).getText().toString());

		ZendeRenMainActivity home = Robolectric.buildActivity(ZendeRenMainActivity.class).setup().get();
		// The traffic tile is the third child (index 2) of the home tile group.
		ViewGroup tile = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_tiles)).getChildAt(2);
		// Worked example: (200 − 30) × 100 / 200 = 85, the text expected in the tile's remain
		// field.
		assertEquals("85", ((TextView) tile.findViewById(R.id.tool_remain)).getText().toString());
	}
}
