package com.lenovo.safecenter.notificationintercept;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.lenovo.safecenter.notificationintercept.controller.AdblockerController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileWriter;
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
 * What the ad and notification interception tests share: installed apps, the root shell (whose
 * "dumpsys notification" prints the notifications a test puts on show), the cloud server, and
 * waiting for the screens' workers.
 */
final class AdScreens {
    /** The root shell's lines, in order. */
    static final List<String> rootLines = Collections.synchronizedList(new ArrayList<String>());
    /** What "dumpsys notification" prints. */
    static String dump = "";

    private AdScreens() {
    }

    /** Installs a user app holding activities of the given class names. */
    static void installApp(String packageName, String label, String... activities) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.enabled = true;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        info.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            info.activities[i] = new ActivityInfo();
            info.activities[i].name = activities[i];
            info.activities[i].packageName = packageName;
            info.activities[i].applicationInfo = app;
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** One notification record as the platform's dump prints it. */
    static String notification(String pkg, int id, String title, String text) {
        return "  NotificationRecord(0x41c0b748: pkg=" + pkg + " user=UserHandle{0} id=" + id
                + " tag=null score=0: Notification(pri=0 contentView=null vibrate=null))\n"
                + "      uid=10050 userId=0\n      tickerText=null\n      extras={\n"
                + "        android.title=String (" + title + ")\n        android.text=String (" + text + ")\n      }\n";
    }

    /** Puts the root shell in place: it keeps its lines and answers the notification dump. */
    static void rootHost() {
        rootLines.clear();
        dump = "";
        GaldevioSystemService host = new GaldevioSystemService(RuntimeEnvironment.getApplication()) {
            @Override
            public void runCommands(String[] lines) {
                for (String line : lines) {
                    rootLines.add(line.trim());
                    if (line.startsWith("dumpsys notification > ")) {
                        try {
                            FileWriter out = new FileWriter(line.substring("dumpsys notification > ".length()).trim());
                            out.write("Current Notification Manager state:\n  Notification List:\n" + dump);
                            out.close();
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        };
        ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, host);
    }

    /** Starts the cloud server and points the app at it. */
    static AdCloudServer cloud() throws IOException {
        AdCloudServer server = new AdCloudServer();
        server.start();
        ReflectionHelpers.setStaticField(UrlConfig.class, "baseUrl", server.getUrl());
        return server;
    }

    /** Forgets what outlives a test in its sandbox. */
    static void reset() {
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove("lenovo");
        ReflectionHelpers.setStaticField(AdblockerController.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationCleaner.class, "context", null);
        ReflectionHelpers.setStaticField(NotificationCleaner.class, "blackListLoaded", false);
        ((Collection<?>) ReflectionHelpers.getStaticField(NotificationCleaner.class, "blackList")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(NotificationCleaner.class, "contentMap")).clear();
        ReflectionHelpers.setStaticField(UrlConfig.class, "baseUrl", "http://sss.example/sss");
    }

    /**
     * Runs the main looper until the condition holds, while the workers run. The clock moves on
     * with each step, so the screens' animations come to their ends.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
