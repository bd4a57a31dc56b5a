/*
 * Checks the weekly traffic reminder. The test moves the JVM's default time zone so that the
 * current instant reads Friday 18:30, then starts the statistics service the way its alarm does.
 * The reminder dialog is expected the first time. After the dialog's checkbox is ticked and the
 * dialog closed, a second start at the same moment must open nothing. tearDown restores the saved
 * zone and uninstalls the platform traffic.
 */
package com.lenovo.safecenter.net.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import zenderen.modulelib.netmonitor.PlatformTraffic;
import zenderen.modulelib.netmonitor.TrafficStatisticsService;

/** The weekly reminder on Friday evening, until the user asks not to be reminded. */
@RunWith(RobolectricTestRunner.class)
public class TrafficShowDataDailogTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default zone is captured when the test object is created, so tearDown can undo
	 * fridayEvening's change to the JVM-wide setting.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		PlatformTraffic.uninstall();
	}

	/** A time zone where it is now Friday, 18:30. */
	private static void fridayEvening() {
		// The calendar uses UTC, so the offset below is measured against UTC time, with no
		// daylight saving involved.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long now = utc.getTimeInMillis();
		// Setting DAY_OF_WEEK moves only within the calendar's current week, so the distance to
		// that Friday is at most about a week. The millisecond field keeps its current value.
		utc.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		utc.set(Calendar.HOUR_OF_DAY, 18);
		utc.set(Calendar.MINUTE, 30);
		utc.set(Calendar.SECOND, 0);
		// Worked example: if now is Monday 10:00 UTC and that week's Friday 18:30 is 4 days 8.5
		// hours later, the offset is 376,200,000 ms. A zone with that raw offset shows the current
		// instant as Friday 18:30. Any value within a week fits in an int.
		long offset = utc.getTimeInMillis() - now;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "Friday"));
	}

	/** The 18:30 alarm's start of the statistics service. */
	private Intent remind() throws Exception {
		// The action string is the one the service's alarm uses; startCommand runs onStartCommand
		// with flags 0 and start id 1.
		Robolectric.buildService(TrafficStatisticsService.class,
				new Intent("com.lenovo.safecenter.notice.traffic.ui.service.RTC")).create().startCommand(0, 1);
		PlatformTraffic.drainWorker();
		// The worker is drained before the looper is idled for ten seconds, so work posted back to
		// the main thread, including any delay, has run.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// This returns null when no activity was started. Each call consumes the intent it
		// returns, so the second call sees only what the second start caused.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void fridayReminderStopsOnceTheUserAsksNotToBeReminded() throws Exception {
		PlatformTraffic.install();
		fridayEvening();
		Intent reminder = remind();
		// On Friday evening the first start opens TrafficShowDataDailog, which also supplies the
		// intent for building the dialog below.
		assertEquals(TrafficShowDataDailog.class.getName(), reminder.getComponent().getClassName());

		TrafficShowDataDailog dialog = Robolectric.buildActivity(TrafficShowDataDailog.class, reminder).setup().get();
		// The checkbox is ticked before the dialog is closed; the clock still reads Friday 18:30,
		// so only that choice can stop the second reminder.
		dialog.findViewById(R.id.cb).performClick();
		dialog.findViewById(R.id.close).performClick();

		assertNull(remind());
	}
}
