package com.lenovo.safecenter.net.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lenovo.safecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Quota-exceeded dialog: turning mobile data off now, or keeping it. */
@RunWith(RobolectricTestRunner.class)
public class TrafficDailogTest {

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
}
