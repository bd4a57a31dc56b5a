/*
 * Checks the floating speed window that the app attaches at start-up. window() finds it among the
 * views attached through WindowManagerGlobal. The test drives the received-byte total through
 * ShadowTrafficStats and runs the main looper forward by seconds, so each refresh samples the new
 * total. Once the window is closed from its own dialog, it is detached, its setting is off and
 * nothing more is scheduled.
 */
package com.lenovo.safecenter.net.flowwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import zenderen.modulelib.netstatus.NetStatusPrefs;

/** The floating speed window: shown at start-up while its setting is on, bytes per second, closed from its own dialog. */
@RunWith(RobolectricTestRunner.class)
public class FlowIconTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		ShadowTrafficStats.restoreDefaults();
	}

	private static FlowIcon window() {
		// Reads WindowManagerGlobal's private list of attached views; returns null when no
		// FlowIcon is attached.
		List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View view : views) {
			if (view instanceof FlowIcon) {
				return (FlowIcon) view;
			}
		}
		return null;
	}

	@Test
	public void showsTheSpeedUntilClosed() {
		// The baseline total is set before the first refresh samples it.
		ShadowTrafficStats.setTotalRxBytes(1000000);
		ShadowLooper.idleMainLooper();
		FlowIcon window = window();
		TextView speed = (TextView) window.findViewById(R.id.flow_text);

		ShadowTrafficStats.setTotalRxBytes(1000000 + 30000);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// 30000 bytes over 3 seconds is 10000 bytes a second, shown as "10K/S".
		assertEquals("10K/S", speed.getText().toString());

		window.findViewById(R.id.flow_icon).performClick();
		window.findViewById(R.id.float_btn_left).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(null, window());
		assertFalse(NetStatusPrefs.getNetStatus(app));
		ShadowTrafficStats.setTotalRxBytes(1000000 + 90000);
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals("10K/S", speed.getText().toString());
		// An idle main looper means no refresh is left pending after the window closed.
		assertTrue(ShadowLooper.shadowMainLooper().isIdle());
	}
}
