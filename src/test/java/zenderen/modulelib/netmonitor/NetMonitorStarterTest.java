/*
 * Checks what the application's start-up does for the traffic module, with UpgradedPhone as the
 * application. That class installs PlatformTraffic and writes the older settings into
 * safecenter_nac before SafeCenterApplication.onCreate runs. The test then collects the actions of
 * all scheduled alarms, opens TrafficMainUi for SIM slot 0 to read the shown quota, and reads the
 * billing date from the first SIM's monthly quota. PlatformTraffic is uninstalled afterwards so
 * its binders do not leak into other tests.
 */
package zenderen.modulelib.netmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.SafeCenterApplication;
import com.lenovo.safecenter.net.ui.TrafficMainUi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.Set;

/** The program's start-up starts the traffic module: its daily alarms, and the older version's settings taken over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NetMonitorStarterTest.UpgradedPhone.class)
public class NetMonitorStarterTest {

    /** A phone where the older version had set a quota of 300 MB, billed on the 5th. */
    public static class UpgradedPhone extends SafeCenterApplication {
        /**
         * Both steps have to come before super.onCreate: start-up reads the SIM and netstats
         * service and takes over these preferences there.
         */
        @Override
        public void onCreate() {
            PlatformTraffic.install();
            getSharedPreferences("safecenter_nac", Context.MODE_PRIVATE).edit()
                    .putString("Month_Limit_Traffic", "300").putInt("monthly_balance_sheet_date", 5).commit();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        // Removes the registered binders and the statically bound vendor service.
        PlatformTraffic.uninstall();
    }

    @Test
    public void startUpSchedulesTheDailyAlarmsAndTakesOverTheOldQuota() {
        Application app = RuntimeEnvironment.getApplication();
        Set<String> actions = new HashSet<>();
        // Each alarm's PendingIntent is resolved back to its intent, so the checks can go by
        // action.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        // The set of actions is the failure message, so a missing action shows what was scheduled
        // instead.
        assertTrue(actions.toString(), actions.contains("com.lenovo.safecenter.notice.traffic.ui.service.RTC"));
        assertTrue(actions.contains("com.lenovo.safecenter.traffic.service.RTC"));
        assertTrue(actions.contains("com.lenovo.safecenter.deletetraffic.service.RTC"));

        // The extra sim_slot 0 picks the first SIM.
        TrafficMainUi screen = Robolectric.buildActivity(TrafficMainUi.class, new Intent().putExtra("sim_slot", 0)).setup().get();
        // The taken-over "300" is shown with the unit appended, as "300MB".
        assertEquals("300MB", ((TextView) screen.findViewById(R.id.month_limit)).getText().toString());
        assertEquals(5, NetMonitorManager.getInstance().getTrafficSetting(NetMonitorManager.getInstance().getFirstSimcard(app))
                .getMonthlyQuota(app).getBillingDate());
    }
}
