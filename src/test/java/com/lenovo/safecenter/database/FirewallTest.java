/*
 * Checks that clicking an app in the internet black list screen writes an iptables script into the
 * app's private files and passes the root service a single shell command that runs it. The test
 * installs a package with uid 10077, polls until the list has loaded, clicks that app's row, and
 * waits until the fake root side has received lines. rootLines is filled by whichever thread calls
 * runCommands and is read by the test thread, so both sides lock on the list. forgetRoot removes
 * the registered service after each test.
 */
package com.lenovo.safecenter.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.AppsManager.InternetBlackList;
import com.lenovo.safecenter.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** The older per-app mobile data firewall: a chosen app's uid is dropped on the mobile interface by a script run as root. */
@RunWith(RobolectricTestRunner.class)
public class FirewallTest {
    /** The root daemon's side; it keeps the lines it is given instead of running them on this machine. */
    private final List<String> rootLines = new ArrayList<String>();

    /**
     * ShadowServiceManager keeps its binder services in a static map, so a service added here
     * would still be registered in the next test in the same JVM. Reflection reaches that map by
     * its field name.
     */
    @After
    public void forgetRoot() {
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove("lenovo");
    }

    /**
     * Checks the condition before each idle, so a condition that is already true returns at once.
     * Between tries it runs the main looper so that posted results are delivered, and it fails
     * once about ten seconds have passed.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void blockingAnAppRunsItsDropRuleAsRoot() throws Exception {
        // Only runCommands is overridden, so the lines are recorded instead of being run.
        ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class,
                new GaldevioSystemService(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void runCommands(String[] lines) {
                        synchronized (rootLines) {
                            rootLines.addAll(Arrays.asList(lines));
                        }
                    }
                });
        // The uid 10077 must appear in the drop rule checked at the end. The label "News reader"
        // is how the test finds the app's row.
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.example.reader";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        reader.applicationInfo.uid = 10077;
        reader.applicationInfo.nonLocalizedLabel = "News reader";
        reader.requestedPermissions = new String[] {Manifest.permission.INTERNET};
        reader.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(reader);

        final InternetBlackList screen = Robolectric.setupActivity(InternetBlackList.class);
        final ListView apps = (ListView) screen.findViewById(R.id.listView);
        waitUntil(() -> apps.getAdapter() != null);
        // If several rows match, the last one is used. Rows are built through the adapter's
        // getView rather than read from the ListView's children.
        int row = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            TextView name = (TextView) apps.getAdapter().getView(i, null, apps).findViewById(R.id.app_name);
            if ("News reader".equals(name.getText().toString())) {
                row = i;
            }
        }
        // The click is what starts the block. The result arrives off the test thread, so the test
        // waits until the fake root side holds at least one line.
        apps.performItemClick(apps.getAdapter().getView(row, null, apps), row, row);
        waitUntil(() -> {
            synchronized (rootLines) {
                return !rootLines.isEmpty();
            }
        });

        // The root side must receive exactly one line, "sh" followed by the full path of nac.sh in
        // the files directory. So the rules live in that file, not in the command. The file is
        // then read back: uid 10077 is dropped on rmnet0, and output on wlan0 stays accepted.
        File script = screen.getFileStreamPath("nac.sh");
        assertEquals(Arrays.asList("sh " + script.getPath()), rootLines);
        String rules = new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8);
        assertTrue(rules, rules.contains("iptables -A OUTPUT -o rmnet0 -m owner --uid-owner 10077 -j DROP\n"));
        assertTrue(rules.contains("iptables -A OUTPUT -o wlan0 -j ACCEPT\n"));
    }
}
