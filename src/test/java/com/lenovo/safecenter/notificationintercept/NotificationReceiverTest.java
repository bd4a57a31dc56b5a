/*
 * Covers the interception receiver's cloud syncs and its firewall rules. One test scans two apps
 * and serves both on the black list with tag 50, together with white and black URL lists. After a
 * launch it checks the stored tag, the rules written through the root shell and the URL timestamp.
 * It then expires one app under tag 80 and checks which app the ad list still shows. The other
 * test counts create and remove commands across two launches and two requests. All root lines come
 * from AdScreens.rootLines.
 */
package com.lenovo.safecenter.notificationintercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lenovo.safecenter.MainTab.SplashActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.data.dao.InterceptPermissionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sssserver.AdCloudServer;

/**
 * The receiver's actions: cloud sync of the notification black list and the ad URL lists, and the
 * ad-blocking rules; the app's start asks for the sync and the rules' first set-up.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    /**
     * %s is replaced with a host name; the checks compare against whole formatted lines.
     */
    private static final String RULE = "iptables -A lesafead -p tcp -m string --string %s --algo bm -j DROP";
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        AdScreens.reset();
        AdScreens.rootHost();
    }

    @After
    public void tearDown() {
        AdScreens.reset();
    }

    @Test
    public void cloudListsAreSyncedStoredAndReadBack() throws Exception {
        // Both apps hold an airpush activity, so the scan gives each a permission row.
        AdScreens.installApp("com.example.push", "Push", "com.airpush.android.PushAds");
        AdScreens.installApp("com.example.spam", "Spam", "com.airpush.android.PushAds");
        send(6, "com.example.push");
        send(6, "com.example.spam");
        AdScreens.waitUntil(() -> known("com.example.push") && known("com.example.spam"));

        AdCloudServer server = AdScreens.cloud();
        try {
            // Both packages are served on the black list under tag 50.
            server.list(50, "com.example.push", "com.example.spam");
            server.setUrlLists(Collections.singletonList("http://good.example.com/"),
                    Arrays.asList("http://ads.example.com/banner", "good.example.com", "tracker.example.net"));
            launch();
            // The two conditions are checked together because the stored tag and the last rule may
            // finish at different times.
            AdScreens.waitUntil(() -> "50".equals(prefs.getString("notification_black_lastiingtag", null))
                    && AdScreens.rootLines.contains(String.format(RULE, "tracker.example.net")));
            assertTrue(AdScreens.rootLines.contains(String.format(RULE, "ads.example.com")));
            assertFalse(AdScreens.rootLines.contains(String.format(RULE, "good.example.com")));
            assertTrue(prefs.getLong("url_timestamp", 0) > 0);

            server.expire(80, "com.example.spam");
            // a sync asked for while the last one is still running is skipped
            AdScreens.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(thread -> thread instanceof NotificationReceiver.BlackListSyncThread));
            send(5, null);
            // The expired tag 80 is stored once the sync has handled the expiry.
            AdScreens.waitUntil(() -> "80".equals(prefs.getString("notification_black_expiredtag", null)));
        } finally {
            server.stop();
        }

        // a package on the black list is always intercepted, so it has no switch in the ad list
        ActivityController<ADInfoActivity> controller = Robolectric.buildActivity(ADInfoActivity.class).setup();
        final ListView noti = (ListView) controller.get().findViewById(R.id.adinfo_noti_list);
        AdScreens.waitUntil(() -> noti.getAdapter() != null);
        // Spam was expired at tag 80 while Push is still on the black list, so only Spam has a
        // row.
        assertEquals(Collections.singletonList("Spam"), AdManagerTest.labels(noti));
        controller.pause().stop().destroy();
    }

    @Test
    public void rulesAreAppliedOnFirstRunAndOnRequestAndRemoved() throws Exception {
        launch();
        // The first launch creates the chain exactly once.
        AdScreens.waitUntil(() -> count("iptables -N lesafead") == 1);
        launch();
        send(9528, null);
        // After the second launch and action 9528, the test expects the -X line twice. The second
        // launch must not have added another -N, or the count at 778 would pass 2 and the wait
        // would time out.
        AdScreens.waitUntil(() -> count("iptables -X lesafead") == 2);
        // The line that detaches the chain from OUTPUT comes third from the end.
        assertEquals("iptables -D OUTPUT -j lesafead", last(3));
        send(9527, null);
        // Action 9527 creates the chain a second time and inserts it into OUTPUT last.
        AdScreens.waitUntil(() -> count("iptables -N lesafead") == 2);
        assertEquals("iptables -I OUTPUT -j lesafead", last(1));
    }

    /** The user starts the app from the launcher. */
    private static void launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    /**
     * A null package is sent as a null extra, which the actions here that need no package receive.
     */
    private static void send(int action, String pkg) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lenovo.safecenter.notification.intercept")
                .putExtra("action", action).putExtra("pkgname", pkg));
    }

    private static boolean known(String pkg) {
        // Only whether a row exists matters; clear is called on the manager before the result is
        // returned.
        InterceptPermissionManager permissions = new InterceptPermissionManager(RuntimeEnvironment.getApplication());
        boolean known = permissions.findByPackage(pkg) != null;
        permissions.clear();
        return known;
    }

    private static int count(String line) {
        // Counts only lines equal to the whole given text, after the host's trim.
        return Collections.frequency(AdScreens.rootLines, line);
    }

    /** The root line that came n lines before the end (1 = the last). */
    private static String last(int n) {
        List<String> lines = AdScreens.rootLines;
        // Worked example: with 10 lines, n = 3 gives index 7. An n larger than the list size
        // throws IndexOutOfBoundsException.
        return lines.get(lines.size() - n);
    }
}
