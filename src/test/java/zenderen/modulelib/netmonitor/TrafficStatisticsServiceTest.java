package zenderen.modulelib.netmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenderen.modulelib.netmonitor.PlatformTraffic.IMSI;
import static zenderen.modulelib.netmonitor.PlatformTraffic.MB;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;

import com.lenovo.safecenter.AppsManager.PermissionControlTableTest;
import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galdevio.event.EventBus;
import zenderen.modulelib.netmonitor.database.DailyNetAppTrafficDao;
import zenderen.modulelib.netmonitor.database.DailyNetAppTrafficStatsData;
import zenderen.modulelib.netmonitor.model.MonthlyPlan;
import zenderen.modulelib.netmonitor.model.SimInfo;
import zenderen.modulelib.netmonitor.netstats.NetAppGroup;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.netmonitor.sms.SimPreferences;
import zenderen.modulelib.netmonitor.task.TimeUtils;
import zenderen.modulelib.sim.SimcardInfo;

/**
 * Counting: the statistics service reads the platform's counters into the SIM's month, and posts
 * the alerts at 90 % and over the quota, which reach the user as the traffic notification; an
 * added app starts from no recorded traffic.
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

    @Test
    public void aCorrectionFromAYearAgoIsNotAddedToThisMonth() throws Exception {
        PlatformTraffic traffic = PlatformTraffic.install();
        SimcardInfo sim = quotaOf100Mb();
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        SimPreferences prefs = SimPreferences.create(app, sim);
        prefs.setCheckTime(String.valueOf(yearAgo.getTimeInMillis()));
        prefs.setInaccuracy(String.valueOf(50 * MB));
        traffic.add(System.currentTimeMillis() - 2000, IMSI, 10050, 10 * MB);

        count();

        assertEquals(10 * MB, NetMonitorManager.getInstance().getTrafficStats(app, sim).getMonthUsedTraffic(app));
    }

    /** The platform's per-app counters, which Robolectric's TrafficStats leaves unsupported. */
    @Implements(TrafficStats.class)
    public static class UidCounters extends ShadowTrafficStats {
        static final Map<Integer, Long> received = new HashMap<>();

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received.getOrDefault(uid, 0L);
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return 0;
        }
    }

    private long mobileUsedByApp(int uid) {
        for (NetAppGroup row : NetMonitorManager.getInstance().getTrafficStatsApi(app).<NetAppGroup>getMonthlyTrafficList(app)) {
            if (row.getUid() == uid) {
                return row.getMobileTotalUsed();
            }
        }
        return -1;
    }

    /** An installed app with 5 MB received, counted once while mobile data is on. */
    private void gameCountedWith5MbOfMobileData() throws Exception {
        PlatformTraffic.install();
        PermissionControlTableTest.install(app, "com.example.game", 10077, Manifest.permission.INTERNET);
        UidCounters.received.put(10077, 5 * MB);
        count();
    }

    @Test
    @Config(application = Application.class, shadows = UidCounters.class)
    public void anAddedAppStartsFromNoRecordedTraffic() throws Exception {
        gameCountedWith5MbOfMobileData();
        assertEquals(5 * MB, mobileUsedByApp(10077));

        UidCounters.received.put(10077, 0L);
        PermissionControlTableTest.deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        PlatformTraffic.drainWorker();
        assertEquals(0, mobileUsedByApp(10077));
    }

    @Test
    @Config(application = Application.class, shadows = UidCounters.class)
    public void anAppsMobileTrafficOfEarlierDaysIsAddedIntoItsMonthlyEntry() throws Exception {
        gameCountedWith5MbOfMobileData();
        DailyNetAppTrafficStatsData earlier = new DailyNetAppTrafficStatsData(
                TimeUtils.getMonthStartTime(System.currentTimeMillis()) + 1, IMSI, "com.example.game", 10077);
        earlier.setTrafficTotal(3 * MB);
        new DailyNetAppTrafficDao(app).getDao().create(earlier);

        assertEquals(8 * MB, mobileUsedByApp(10077));
    }

    @Test
    @Config(application = Application.class, shadows = UidCounters.class)
    public void afterASwitchFromWifiToMobileTheAppsMobileRowHoldsOnlyTheNewTraffic() throws Exception {
        PlatformTraffic.install();
        PermissionControlTableTest.install(app, "com.example.game", 10077, Manifest.permission.INTERNET);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        UidCounters.received.put(10077, 5 * MB);
        count();

        UidCounters.received.put(10077, 7 * MB);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        count();

        assertEquals(2 * MB, mobileUsedByApp(10077));
    }
}
