/*
 * Fakes the phone for the accelerate tests on top of Robolectric's shadows. install and
 * installLauncherApp add packages and launcher activities to the shadow package manager. running
 * sets the process list and fills the PSS map that ShadowProcessMemory answers from, and rootHost
 * registers a privileged service whose recorded calls stopped parses back into package names. All
 * of this state is static or lives in the sandbox, so tests call reset in tearDown to keep the
 * host and its cached binding out of the next test. waitUntil pumps the main looper while the
 * screens' worker threads finish.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;

/** What the accelerate tests share: installed apps, running processes with their memory, the root host. */
public final class Phone {
    private Phone() {
    }

    /** The platform's per-process memory figures (PSS in kB), which Robolectric doesn't answer. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        /**
         * Maps pid to PSS in kB; it is static, so it is shared by every shadow instance and
         * rewritten by each running call. A pid missing from it reports 0.
         */
        static final Map<Integer, Integer> PSS = new HashMap<Integer, Integer>();

        /**
         * Returns one new record per requested pid, in the same order, with the figure in
         * otherPss; the other PSS fields of a new record stay zero, so a total-PSS read equals the
         * given figure. Example: pids {101, 999} after running(101, pkg, 400, 2048) yield 2048 and
         * 0.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                result[i] = new Debug.MemoryInfo();
                Integer kb = PSS.get(pids[i]);
                result[i].otherPss = kb == null ? 0 : kb;
            }
            return result;
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an enabled app (a system one when asked). */
    public static void install(String packageName, String label, boolean system) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        // The process name is the package name, the same name running gives to the processes it
        // creates.
        info.processName = packageName;
        info.nonLocalizedLabel = label;
        info.enabled = true;
        // FLAG_SYSTEM is the only flag ever set, so a non-system app carries no flags at all.
        info.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = info;
        shadowOf(app().getPackageManager()).installPackage(pkg);
    }

    /** Installs an app that the launcher shows. */
    public static void installLauncherApp(String packageName, String label, boolean system) {
        install(packageName, label, system);
        // The launcher activity is named as the package plus .Main; it is added first because the
        // filter below is attached to that existing component.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Gives the installed app a receiver of the broadcast; returns the receiver. */
    public static ComponentName addReceiver(String packageName, String name, String action) {
        // The receiver is named as package, a dot and the given name; its single filter has only
        // the action and no data, so it matches intents of that action that carry no data.
        ComponentName receiver = new ComponentName(packageName, packageName + "." + name);
        shadowOf(app().getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app().getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(action));
        return receiver;
    }

    /** Sets the running processes: pid, package, importance and PSS in kB, four values each. */
    public static void running(Object... processes) {
        List<RunningAppProcessInfo> list = new ArrayList<RunningAppProcessInfo>();
        // Clearing first makes each call replace the previous set rather than add to it;
        // setProcesses below replaces the process list the same way.
        ShadowProcessMemory.PSS.clear();
        // Reads the arguments in groups of four: pid, package, importance, PSS. A length that is
        // not a multiple of four throws ArrayIndexOutOfBoundsException, and a value of the wrong
        // type throws ClassCastException. Example: 101, "com.example.game", 400, 2048 gives one
        // process with pid 101 whose PSS is 2048 kB.
        for (int i = 0; i < processes.length; i += 4) {
            RunningAppProcessInfo info = new RunningAppProcessInfo((String) processes[i + 1], (Integer) processes[i],
                    new String[] {(String) processes[i + 1]});
            info.importance = (Integer) processes[i + 2];
            list.add(info);
            // A repeated pid overwrites the earlier PSS figure but still adds a second process
            // record.
            ShadowProcessMemory.PSS.put((Integer) processes[i], (Integer) processes[i + 3]);
        }
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(list);
    }

    /** Puts the privileged system service in place, so the app counts as rooted. */
    public static GaldevioSystemService rootHost() {
        GaldevioSystemService host = new GaldevioSystemService(app());
        // The host goes under the service name that reset removes, so lookups through the shadow
        // service manager find it until then.
        ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, host);
        return host;
    }

    /** Forgets the root host and the bound service, which outlive a test in its sandbox. */
    public static void reset() throws ClassNotFoundException {
        // The service map is a private static of ShadowServiceManager, so it is reached by
        // reflection; removing the entry undoes rootHost.
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove("lenovo");
        // Clears the static service field of GaldevioServiceBase, so a binding to this test's host
        // is not carried into the next test.
        ReflectionHelpers.setStaticField(Class.forName("galdevio.app.GaldevioServiceBase"), "service", null);
    }

    /** The packages that the root host was asked to stop. */
    public static List<String> stopped(GaldevioSystemService host) {
        List<String> stopped = new ArrayList<String>();
        for (String record : host.records()) {
            if (record.startsWith("forceStopPackage ")) {
                // The package is the text between the prefix and the first colon, so a record made
                // of the prefix, com.example.game, a colon and more gives com.example.game. The
                // list keeps the host's record order.
                stopped.add(record.substring("forceStopPackage ".length(), record.indexOf(':')));
            }
        }
        return stopped;
    }

    /** Runs the main looper until the condition holds, while the screens' worker threads run. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second budget measured on the wall clock, not on the looper's clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Runs the main-thread tasks queued so far, including any posted by worker threads,
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The short sleep lets worker threads make progress between passes.
            Thread.sleep(10);
        }
        // Reached only when the deadline passes with the condition never true; an exception thrown
        // by the condition propagates at once instead.
        fail("timed out");
    }
}
