package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity;
import com.lenovo.safecenter.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tab counters of the harassment log and the status notification's counts. */
@RunWith(RobolectricTestRunner.class)
public class LogCountersTest {

	@Test
	public void blockedCountsShowInTheTabsUntilTheLogIsSeen() {
		HarassLogs.add("0", "10690000", "Cheap flights", 2);
		HarassLogs.add("0", "10690001", "Cheap hotels", 2);
		HarassLogs.add("1", "01066664444", null, 5);
		Context app = RuntimeEnvironment.getApplication();
		AppUtils.blockedSmsCount = 2;
		AppUtils.blockedCallCount = 1;

		AntiSpamLogActivity activity = Robolectric.buildActivity(AntiSpamLogActivity.class,
				new Intent().putExtra("type", 1)).create().get();
		assertEquals("Blocked calls(1)", ((TextView) activity.findViewById(R.id.call_tab)).getText().toString());
		assertEquals(app.getString(R.string.sms_log_tab), ((TextView) activity.findViewById(R.id.sms_tab)).getText().toString());

		Robolectric.buildActivity(AntiSpamLogActivity.class, new Intent().putExtra("type", 1)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, AppUtils.blockedSmsCount);
		assertEquals(0, AppUtils.blockedCallCount);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(R.drawable.traffic_status_icon, shadowOf(manager).getNotification(256).icon);
	}
}
