package zenderen.modulelib.netmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenderen.modulelib.netmonitor.PlatformTraffic.IMSI;
import static zenderen.modulelib.netmonitor.PlatformTraffic.MB;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

import galdevio.event.EventBus;
import zenderen.modulelib.netmonitor.model.MonthlyPlan;
import zenderen.modulelib.netmonitor.model.SimInfo;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.sim.SimcardInfo;

/**
 * Counting: the statistics service reads the platform's counters into the SIM's month, and posts
 * the alerts at 90 % and over the quota, which reach the user as the traffic notification.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficStatisticsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> alerts = new ArrayList<>();
    private final Object subscriber = new Object() {
        public void onEvent(SimInfo almostUsedUp) {
            alerts.add(almostUsedUp);
        }

        public void onEvent(MonthlyPlan overQuota) {
            alerts.add(overQuota);
        }
    };

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(subscriber);
        PlatformTraffic.uninstall();
        ShadowTrafficStats.restoreDefaults();
    }

    private SimcardInfo quotaOf100Mb() {
        NetMonitorManager monitor = NetMonitorManager.getInstance();
        SimcardInfo sim = monitor.getFirstSimcard(app);
        MonthlyQuota quota = new MonthlyQuota();
        quota.setMonthlyQuotaMb(100);
        quota.setBillingDate(1);
        monitor.getTrafficSetting(sim).saveMonthlyQuota(app, quota);
        EventBus.getDefault().register(subscriber);
        return sim;
    }

    /** The alarm's start of the statistics service, and the wait for its worker. */
    private void count() throws Exception {
        Intent alarm = new Intent("com.lenovo.safecenter.traffic.service.RTC");
        Robolectric.buildService(TrafficStatisticsService.class, alarm).create().startCommand(0, 1);
        PlatformTraffic.drainWorker();
    }

    @Test
    public void networkStatsOfTheSimCountIntoItsMonthWithTheAlerts() throws Exception {
        PlatformTraffic traffic = PlatformTraffic.install();
        SimcardInfo sim = quotaOf100Mb();
        traffic.add(System.currentTimeMillis() - 2000, IMSI, 10050, 92 * MB)
                .add(System.currentTimeMillis() - 2000, PlatformTraffic.WIFI, 10050, 500 * MB);

        count();
        TrafficQuotaReader month = NetMonitorManager.getInstance().getTrafficStats(app, sim);
        assertEquals(92 * MB, month.getMonthUsedTraffic(app));
        assertEquals(1, alerts.size());
        assertTrue(alerts.get(0) instanceof SimInfo);

        traffic.add(System.currentTimeMillis() - 1000, IMSI, 10050, 10 * MB);
        count();
        assertEquals(-2 * MB, month.getMonthFreeTraffic(app));
        assertEquals(2, alerts.size());
        assertEquals(MonthlyPlan.NotifyMode.NOTIFICATION, ((MonthlyPlan) alerts.get(1)).notifyMode);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8192);
        assertEquals(app.getString(R.string.traffic_alert_over_quota), shadowOf(shown).getContentText().toString());
    }

    @Test
    @Config(application = Application.class)
    public void withoutTheVendorServiceTheMobileCountersAreDiffedIntoTheMonth() throws Exception {
        PlatformTraffic.install();
        SimcardInfo sim = quotaOf100Mb();
        TrafficQuotaReader month = NetMonitorManager.getInstance().getTrafficStats(app, sim);
        ShadowTrafficStats.setMobileRxBytes((int) (10 * MB));
        count();
        long before = month.getMonthUsedTraffic(app);
        ShadowTrafficStats.setMobileRxBytes((int) (92 * MB));
        count();

        assertEquals(before + 82 * MB, month.getMonthUsedTraffic(app));
        assertEquals(1, alerts.size());
        assertTrue(alerts.get(0) instanceof SimInfo);
    }
}
