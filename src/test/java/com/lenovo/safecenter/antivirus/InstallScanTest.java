/*
 * Tests the install-time scan path. deliver() hands a package broadcast to PackageChangeReceiver
 * after checking that the manifest declares it, installed() takes the service start that the
 * receiver issued, and scan() runs InstallJudgeService until it writes a log row. The test then
 * checks the log row, the absence of a virus record or alert activity, the safe notification, and
 * that two seconds later the notification is gone and the service has stopped itself. emptyLog
 * must run before each test because AntivirusDb holds its context in a static field.
 */
package com.lenovo.safecenter.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.mode.VirusLog;
import com.lenovo.safecenter.antivirus.support.InstallJudgeService;
import com.lenovo.safecenter.antivirus.support.PackageChangeReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** A newly installed app is scanned (up to the scanner's licence check): a log row and the short safe notification. */
@RunWith(RobolectricTestRunner.class)
public class InstallScanTest {
    /**
     * Robolectric gives every test a new application, so this field and emptyLog's rebinding refer
     * to the same instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptyLog() throws Exception {
        // AntivirusDb keeps the first caller's context; each test has its own application and files.
        Field manager = AntivirusDb.class.getDeclaredField("manager");
        // The static field is cleared, with a null receiver, so the getInstance call that follows
        // builds a new instance on this test's application instead of reusing the previous one's
        // files.
        manager.setAccessible(true);
        manager.set(null, null);
        AntivirusDb.getInstance(app);
        AntivirusDb.clearVirusLogs();
    }

    /**
     * The system hands the package broadcast to the antivirus receiver, which the manifest declares
     * for it (Robolectric's own delivery drops the manifest's data scheme).
     */
    static void deliver(Intent broadcast) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> receivers = new ArrayList<String>();
        // Receivers are matched by class name against the manifest's declarations for this
        // broadcast, so a receiver missing from the manifest fails the assertion even though
        // onReceive is called directly afterwards.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
            receivers.add(receiver.activityInfo.name);
        }
        assertTrue(receivers.contains(PackageChangeReceiver.class.getName()));
        new PackageChangeReceiver().onReceive(app, broadcast);
    }

    private static ServiceController<InstallJudgeService> installed(String packageName) {
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        // getNextStartedService removes the start from the queue; a null result here fails with a
        // null pointer on the next line.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InstallJudgeService.class.getName(), start.getComponent().getClassName());
        return scan(start);
    }

    /** Runs the scan service on its start intent until it has logged the result. */
    static ServiceController<InstallJudgeService> scan(Intent start) {
        ServiceController<InstallJudgeService> service = Robolectric.buildService(InstallJudgeService.class, start);
        // Runs the service's create step, then one start command with flags 0 and start id 1.
        service.create().startCommand(0, 1);
        // The loop ends as soon as any log row exists, or after 500 rounds of about 10 ms each;
        // the caller then asserts on whatever has been written.
        for (int i = 0; i < 500 && logs().isEmpty(); i++) {
            sleepAndIdle();
        }
        return service;
    }

    private static void sleepAndIdle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of polling on with a shortened wait.
            throw new AssertionError(e);
        }
        // The sleep gives the scan's worker thread time to run; idling then runs what it posted to
        // the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<VirusLog> logs() {
        return AntivirusDb.getVirusLogs();
    }

    /**
     * The scanner's licence check answers expired (no licence is held): it scans nothing and names
     * the package only, so the app its signature list would flag is logged and announced as safe.
     */
    @Test
    public void installedAppReachesTheLicenceCheckAndGetsTheShortSafeNotificationThenTheServiceStops() throws Exception {
        FullScanTest.install("com.example.bad", "Bad Game", FullScanTest.EICAR);
        ServiceController<InstallJudgeService> service = installed("com.example.bad");

        // Index 1 is the package's row, because index 0 is the day header written with the first
        // entry of a day.
        VirusLog row = logs().get(1);
        // Event icon "0" is the value the log uses for a safe entry, as VirusLogTest's safe rows
        // also show.
        assertEquals("0", row.eventicon);
        assertTrue(row.eventcontent.contains("com.example.bad"));
        assertNull(AntivirusDb.getVirusApp("com.example.bad"));
        assertNull(shadowOf(app).getNextStartedActivity());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, and it uses id 272.
        assertEquals(1, shadowOf(notifications).size());
        String ticker = shadowOf(notifications).getNotification(272).tickerText.toString();
        // The ticker starts with the package name in quotes and a space, because the scanner
        // reported only the package name, and it ends with the virus_found_suffix text.
        assertTrue(ticker.startsWith("\"com.example.bad\" ") && ticker.endsWith(app.getString(R.string.virus_found_suffix)));

        // Advancing the main looper's clock by two seconds runs the delayed work that cancels the
        // notification and stops the service.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
