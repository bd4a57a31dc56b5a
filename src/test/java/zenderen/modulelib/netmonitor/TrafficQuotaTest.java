/*
 * Runs the monthly quota path against fakes of the platform's network-stats binder and the
 * galdevio system service, both registered in Robolectric's ServiceManager. The netstats fake
 * answers each summary query by adding up the in-memory samples that fall in the queried window
 * and carry a subscriber id the template holds, so only the SIM's own bytes count. The test saves
 * a quota for the first SIM, applies the policy, and reads the result through TrafficQuotaReader.
 */
package zenderen.modulelib.netmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Binder;
import android.os.IInterface;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;
import zenderen.modulelib.netmonitor.sms.MonthlyQuota;
import zenderen.modulelib.sim.SimcardInfo;

/** The traffic tile's ring: this month's mobile bytes of the SIM against the quota set for it. */
@RunWith(RobolectricTestRunner.class)
public class TrafficQuotaTest {
    /**
     * Set as the device's subscriber id, so the first SIM carries it and the netstats template for
     * that SIM matches samples tagged with it.
     */
    private static final String IMSI = "460001234567890";

    /** Samples (time, IMSI, bytes) of the platform's netstats service, summed per query window. */
    private final List<Object[]> samples = new ArrayList<>();

    @After
    public void forgetBoundService() {
        // Registered binders and the bound galdevio service outlive a test; others start without them.
        java.util.Map<String, ?> binders = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        binders.remove("lenovo");
        binders.remove("netstats");
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "galdevio.app.GaldevioServiceBase"), "service", null);
    }

    @Test
    public void monthlyUsageAgainstTheQuotaGivesTheTilesPercent() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(IMSI);
        long now = System.currentTimeMillis();
        // 90 MiB for this SIM and 50 MiB for another IMSI, both a second old so the month's query
        // window takes them in; the subscriber filter must drop the second sample.
        samples.add(new Object[] {now - 1000L, IMSI, 90L * 1024 * 1024});
        samples.add(new Object[] {now - 1000L, "460019999999999", 50L * 1024 * 1024});
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, netstats());
        ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, new GaldevioSystemService(app));

        NetMonitorManager monitor = NetMonitorManager.getInstance();
        SimcardInfo sim = monitor.getFirstSimcard(app);
        MonthlyQuota quota = new MonthlyQuota();
        quota.setMonthlyQuotaMb(100);
        quota.setBillingDate(1);
        monitor.getTrafficSetting(sim).saveMonthlyQuota(app, quota);
        monitor.applyPolicy(app);

        TrafficQuotaReader stats = monitor.getTrafficStats(app, sim);
        // 90 MiB used of 100 MiB gives 90; counting the other IMSI's 50 MiB as well would give
        // 140.
        assertEquals(90, stats.getProgressPercent(app));
        // 100 − 90 = 10 MiB, that is 10,485,760 bytes, left.
        assertEquals(10L * 1024 * 1024, stats.getMonthFreeTraffic(app));
    }

    private INetworkStatsService netstats() {
        // The session answers only getDeviceSummaryForNetwork, whose arguments are the template,
        // the window start and the window end; any other call gets null.
        INetworkStatsSession session = fake(INetworkStatsSession.class, (name, args) -> {
            if (!name.equals("getDeviceSummaryForNetwork")) {
                return null;
            }
            NetworkTemplate template = (NetworkTemplate) args[0];
            long rx = 0;
            for (Object[] sample : samples) {
                long time = (Long) sample[0];
                // Both ends of the window are inclusive, and a sample counts only when the
                // template's subscriber ids contain its IMSI.
                if (time >= (Long) args[1] && time <= (Long) args[2]
                        && template.getSubscriberIds().contains(sample[1])) {
                    rx += (Long) sample[2];
                }
            }
            // A single entry carries the whole sum as received bytes, with one packet and nothing
            // sent, so usage equals rx; a window holding only the first sample gives 94,371,840.
            return new NetworkStats(SystemClock.elapsedRealtime(), 1).addEntry(new NetworkStats.Entry(
                    null, NetworkStats.UID_ALL, NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                    NetworkStats.METERED_ALL, NetworkStats.ROAMING_ALL, NetworkStats.DEFAULT_NETWORK_ALL,
                    rx, 1, 0, 0, 0));
        });
        // Every method whose name starts with openSession returns the same session, so any session
        // variant the code opens sees these samples.
        return fake(INetworkStatsService.class, (name, args) -> name.startsWith("openSession") ? session : null);
    }

    interface Answer {
        Object answer(String method, Object[] args);
    }

    /**
     * The proxy answers asBinder with one Binder, and attachInterface makes that Binder return the
     * proxy when queried under the interface name, so an in-process lookup gets the fake back
     * without a transaction. Every other call goes to the Answer. A null answer for a primitive
     * return type makes the proxy throw NullPointerException.
     */
    private static <T extends IInterface> T fake(Class<T> type, Answer answer) {
        Binder binder = new Binder();
        T service = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : answer.answer(method.getName(), args)));
        binder.attachInterface(service, type.getName());
        return service;
    }
}
