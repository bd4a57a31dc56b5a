/*
 * Sets up the platform side of the traffic tests: a subscriber id on the TelephonyManager, and
 * netstats and vendor binders registered with ShadowServiceManager. install must run first, then
 * add puts in traffic samples, and the netstats session answers summary queries by filtering those
 * samples on network and time. freshProcess clears the traffic module's cached objects,
 * drainWorker waits for its executor, and uninstall removes the binders afterwards. The vendor
 * service keeps the root-shell lines it receives instead of running them.
 */
package zenderen.modulelib.netmonitor;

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
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;
import zenderen.modulelib.netmonitor.task.NetMonitorHelper;

/**
 * The platform side of the traffic tests: a SIM in the phone, and the platform's netstats service
 * answering from traffic samples (time, network, uid, bytes), reached through the vendor service.
 */
public final class PlatformTraffic {
    /**
     * Used both as the SIM's subscriber id and as the network key of mobile samples, so mobile
     * templates match by it.
     */
    public static final String IMSI = "460001234567890";
    public static final String WIFI = "wifi";
    public static final long MB = 1024L * 1024;

    /**
     * Each row holds time (Long), network (String), uid (Integer) and bytes (Long) in that order;
     * matches and summary cast by position.
     */
    private final List<Object[]> samples = new ArrayList<>();
    /**
     * Guarded by itself because runCommands and rootLines may run on different threads.
     */
    private final List<String> rootLines = new ArrayList<>();
    /** The vendor service; its root shell keeps the lines it is given instead of running them here. */
    private final GaldevioSystemService vendor = new GaldevioSystemService(RuntimeEnvironment.getApplication()) {
        @Override
        public void runCommands(String[] lines) {
            synchronized (rootLines) {
                rootLines.addAll(java.util.Arrays.asList(lines));
            }
        }
    };

    /** The lines the root shell was given. */
    public List<String> rootLines() {
        synchronized (rootLines) {
            // A copy, so callers can read it while more lines arrive.
            return new ArrayList<>(rootLines);
        }
    }

    /** A China Mobile SIM in the phone and an empty netstats service. */
    public static PlatformTraffic install() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before registration so the module does not reuse counters or a SIM provider found
        // in an earlier test.
        freshProcess();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSubscriberId(IMSI);
        // The default data subscription returns this same TelephonyManager, so per-subscription
        // lookups see the subscriber id too.
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        PlatformTraffic traffic = new PlatformTraffic();
        ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, traffic.netstats());
        ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, traffic.vendor);
        return traffic;
    }

    /** Registered binders and the bound vendor service outlive a test: forget them. */
    public static void uninstall() {
        // ShadowServiceManager keeps registrations in a static map; only the two names registered
        // by install are removed.
        Map<String, ?> binders = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        binders.remove("lenovo");
        binders.remove("netstats");
        // The class is loaded by name and its static service field cleared, as
        // GaldevioApplicationTest does after its test.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(PlatformTraffic.class.getClassLoader(),
                "galdevio.app.GaldevioServiceBase"), "service", null);
    }

    /**
     * The traffic module keeps, as a process does, the counters it chose and the SIM provider it
     * found; each test is a new process.
     */
    public static void freshProcess() {
        NetMonitorManager monitor = NetMonitorManager.getInstance();
        // Clears the instance field inside the statsStore object, not on the manager itself.
        ReflectionHelpers.setField(ReflectionHelpers.getField(monitor, "statsStore"), "instance", null);
        ReflectionHelpers.setField(monitor, "simcardManager", null);
    }

    /** Traffic of an app (uid) on a network (IMSI or WIFI) at a time. */
    public PlatformTraffic add(long time, String network, int uid, long bytes) {
        // Returns this, so samples can be chained.
        samples.add(new Object[] {time, network, uid, bytes});
        return this;
    }

    /** Waits for the traffic module's worker thread to finish what it was given. */
    public static void drainWorker() throws Exception {
        // Returns after an empty task has run on the executor, and throws TimeoutException after
        // 10 seconds.
        NetMonitorHelper.getExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    private boolean matches(Object[] sample, NetworkTemplate template, long start, long end) {
        long time = (Long) sample[0];
        // A wifi template matches samples whose network is WIFI. Any other template matches when
        // its subscriber ids contain the sample's network, which for mobile samples is the IMSI.
        boolean network = template.getMatchRule() == NetworkTemplate.MATCH_WIFI ? WIFI.equals(sample[1])
                : template.getSubscriberIds().contains(sample[1]);
        // Both ends count: with start 100 and end 200, samples at 100 and at 200 are both
        // included.
        return network && time >= start && time <= end;
    }

    private NetworkStats summary(NetworkTemplate template, long start, long end, boolean perUid) {
        // The initial capacity of 1 only sizes the first array. addEntry may return a different
        // object, so the result is reassigned each time.
        NetworkStats stats = new NetworkStats(SystemClock.elapsedRealtime(), 1);
        for (Object[] sample : samples) {
            if (matches(sample, template, start, end)) {
                // perUid false records every entry under UID_ALL for device totals. The sample's
                // bytes are received bytes with one packet, and nothing is sent.
                stats = stats.addEntry(new NetworkStats.Entry(null, perUid ? (Integer) sample[2] : NetworkStats.UID_ALL,
                        NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE, NetworkStats.METERED_ALL,
                        NetworkStats.ROAMING_ALL, NetworkStats.DEFAULT_NETWORK_ALL, (Long) sample[3], 1, 0, 0, 0));
            }
        }
        return stats;
    }

    private INetworkStatsService netstats() {
        // The session answers only the two summary methods; any other method returns null.
        INetworkStatsSession session = fake(INetworkStatsSession.class, (name, args) -> {
            if (name.equals("getDeviceSummaryForNetwork")) {
                return summary((NetworkTemplate) args[0], (Long) args[1], (Long) args[2], false);
            }
            if (name.equals("getSummaryForAllUid")) {
                return summary((NetworkTemplate) args[0], (Long) args[1], (Long) args[2], true);
            }
            return null;
        });
        // Every method whose name begins with openSession returns the same session, whatever its
        // arguments.
        return fake(INetworkStatsService.class, (name, args) -> name.startsWith("openSession") ? session : null);
    }

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    /**
     * Builds a java.lang.reflect.Proxy for the interface whose asBinder returns one real Binder;
     * every other call goes to the answer.
     */
    private static <T extends IInterface> T fake(Class<T> type, Answer answer) {
        Binder binder = new Binder();
        T service = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : answer.answer(method.getName(), args)));
        // attachInterface makes queryLocalInterface on the binder return the proxy, so a
        // Stub.asInterface lookup gets it back in-process without any transaction.
        binder.attachInterface(service, type.getName());
        return service;
    }
}
