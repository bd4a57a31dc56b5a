/*
 * Shared fixture of the ad and notification interception tests. Each test calls reset and then
 * rootHost in setUp, and reset again in tearDown. rootHost registers a privileged service that
 * records every root shell line in rootLines, which the tests then search. cloud points the app at
 * a local server, and waitUntil advances the main looper while background workers run. Static
 * fields of the app's singletons are set by reflection, because they keep their values from one
 * test to the next in the sandbox.
 */
package com.lenovo.safecenter.notificationintercept;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.RemoteException;

import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.notificationintercept.controller.AdblockerController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;
import sssserver.AdCloudServer;
import zenderen.net.url.UrlConfig;

/**
 * What the ad and notification interception tests share: installed apps, the privileged service
 * (root shell and the device's notifications), the cloud server, and waiting for the screens'
 * workers.
 */
final class AdScreens {
    /** The root shell's lines, in order. */
    static final List<String> rootLines = Collections.synchronizedList(new ArrayList<String>());
    /** The privileged service and root shell, with the device's notifications. */
    static GaldevioSystemService host;

    private AdScreens() {
    }

    /** Installs a user app holding activities of the given class names. */
    static void installApp(String packageName, String label, String... activities) {
        // nonLocalizedLabel makes the package manager return the label exactly as given, which the
        // list and report checks compare against.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.enabled = true;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        // The array has one entry for each name; with no names it is empty, and the app still gets
        // installed.
        info.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            info.activities[i] = new ActivityInfo();
            info.activities[i].name = activities[i];
            info.activities[i].packageName = packageName;
            info.activities[i].applicationInfo = app;
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Puts the privileged service in place; the root shell's lines are kept. */
    static void rootHost() {
        // Lines are cleared here, so counts and last(n) in a test only see lines from its own run.
        rootLines.clear();
        host = new GaldevioSystemService(RuntimeEnvironment.getApplication()) {
            @Override
            public void runCommands(String[] lines) throws RemoteException {
                for (String line : lines) {
                    // Each line is trimmed before it is stored, so checks compare the bare command
                    // text; super then runs the lines unchanged.
                    rootLines.add(line.trim());
                }
                super.runCommands(lines);
            }
        };
        // The service is registered under "lenovo"; reset removes that name, so a test that needs
        // the service must call rootHost after reset.
        ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, host);
    }

    /** Starts the cloud server and points the app at it. */
    static AdCloudServer cloud() throws IOException {
        AdCloudServer server = new AdCloudServer();
        server.start();
        // baseUrl is the static field the app reads for its cloud address.
        ReflectionHelpers.setStaticField(UrlConfig.class, "baseUrl", server.getUrl());
        return server;
    }

    /** Forgets what outlives a test in its sandbox. */
    static void reset() {
        // Removing the binder stops one test's host, with its recorded lines, from serving the
        // next test.
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove("lenovo");
        // Clearing these statics gives the next test a fresh controller, an empty black list and
        // content map, and a cleared loaded flag.
        ReflectionHelpers.setStaticField(AdblockerController.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationCleaner.class, "context", null);
        ReflectionHelpers.setStaticField(NotificationCleaner.class, "blackListLoaded", false);
        ((Collection<?>) ReflectionHelpers.getStaticField(NotificationCleaner.class, "blackList")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(NotificationCleaner.class, "contentMap")).clear();
        // The base URL goes back to a placeholder, so no test reaches the server left over from an
        // earlier test.
        ReflectionHelpers.setStaticField(UrlConfig.class, "baseUrl", "http://sss.example/sss");
        ReflectionHelpers.setStaticField(AntivirusDb.class, "manager", null);
    }

    /**
     * Runs the main looper until the condition holds, while the workers run. The clock moves on
     * with each step, so the screens' animations come to their ends.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is real time, ten seconds from the first call; when it passes, fail ends
        // the test with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Each round advances the looper clock by 20 ms before the condition is checked, so
            // even a condition that is already true costs one step. At 10 ms of sleep per round,
            // 10 seconds allow at most about 1000 rounds, roughly 20 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // The real sleep gives the background workers time to run between rounds.
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
