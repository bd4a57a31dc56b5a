/*
 * Robolectric tests of the notification interception flow. setUp installs two apps and broadcasts
 * an intercept action for the push app. It then posts one notification from each app and waits
 * until only the push one is counted and removed from the host. The tests then follow that record
 * from the home tile to the record list, the per-app detail screen, the cloud report, deletion and
 * clearing. Every activity is opened through open(), so tearDown can wind it down before
 * AdScreens.reset() clears shared state for the next test.
 */
package com.lenovo.safecenter.notificationintercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.data.dao.InterceptPermissionManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sssserver.AdCloudServer;

/**
 * The notifications of an app with notification ads are intercepted: recorded and cleared. The
 * home tile counts them and opens their list, where each can be reported or deleted, and all
 * cleared; the records of one app have a screen of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRecordActivityTest {
    /**
     * Controllers of every activity started through open(), in the order opened. An activity built
     * without open() is never paused, stopped or destroyed by tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // reset runs first so no state from an earlier test survives. rootHost then supplies the
        // root host that interception needs; the no-root test in NotificationTabActivityTest runs
        // without it.
        AdScreens.reset();
        AdScreens.rootHost();
        // Only the push app is given the extra class name; the chat app serves as the unaffected
        // control.
        AdScreens.installApp("com.example.push", "Push", "com.example.push.Main", "com.airpush.android.PushAds");
        AdScreens.installApp("com.example.chat", "Chat", "com.example.chat.Main");
        // The broadcast is handled asynchronously, so the next step polls until the push package
        // has a permission record.
        intercept(6, "com.example.push");
        // Each poll builds its own manager and calls clear on it before returning whether the
        // package was found.
        AdScreens.waitUntil(() -> {
            InterceptPermissionManager permissions = new InterceptPermissionManager(RuntimeEnvironment.getApplication());
            boolean known = permissions.findByPackage("com.example.push") != null;
            permissions.clear();
            return known;
        });
        // the device's notification service tells the app of each notification posted
        AdScreens.host.postNotification("com.example.push", 7, "Sale", "Buy now");
        // The chat notification must survive. The wait below therefore demands a count of exactly
        // 1 and only the push package gone from the host.
        AdScreens.host.postNotification("com.example.chat", 1, "Alice", "Hi");
        AdScreens.waitUntil(() -> newCount() == 1 && !AdScreens.host.notificationPackages().contains("com.example.push"));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        AdScreens.reset();
    }

    @Test
    public void blockedNotificationIsClearedCountedAndListed() throws Exception {
        // The host keeps only the chat notification; the push one was cleared.
        assertEquals(Collections.singletonList("com.example.chat"), AdScreens.host.notificationPackages());

        ZendeRenMainActivity home = open(Robolectric.buildActivity(ZendeRenMainActivity.class));
        // The ad tile is the eighth child, index 7, of home_tiles. Reordering the tiles breaks
        // this lookup.
        View tile = ((ViewGroup) home.findViewById(R.id.home_tiles)).getChildAt(7);
        // Shows the single push notification counted in setUp.
        assertEquals("1", ((TextView) tile.findViewById(R.id.advertise_count)).getText().toString());
        tile.findViewById(R.id.advertise_first_layout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationRecordActivity.class.getName(), next.getComponent().getClassName());

        NotificationRecordActivity records = open(Robolectric.buildActivity(NotificationRecordActivity.class, next));
        ListView list = list(records);
        // Opening the record list resets the stored new count to 0.
        assertEquals(0, newCount());
        View row = list.getAdapter().getView(0, null, list);
        // The title is the app label "Push", not the notification title "Sale"; the content is the
        // notification text.
        assertEquals("Push", text(row, R.id.record_title));
        assertEquals("Buy now", text(row, R.id.record_content));

        // A row click starts NotiDetailActivity, and its started intent is replayed to build that
        // screen.
        list.performItemClick(row, 0, 0);
        NotiDetailActivity detail = open(Robolectric.buildActivity(NotiDetailActivity.class,
                shadowOf(records).getNextStartedActivity()));
        final ListView notifications = (ListView) detail.findViewById(R.id.notiList);
        // The detail list gets its adapter asynchronously, so the rows are read only after it
        // appears.
        AdScreens.waitUntil(() -> notifications.getAdapter() != null);
        View record = notifications.getAdapter().getView(0, null, notifications);
        assertEquals("Buy now", text(record, R.id.contentText));
        // The permission line shows notiPermissionOff because setUp switched interception on for
        // this package.
        assertEquals(detail.getString(R.string.notiPermissionOff), text(record, R.id.notiPermission));
    }

    @Test
    public void recordIsReportedDeletedAndAllCleared() throws Exception {
        // A second push notification brings the new count to 2. It is the newest, so it sorts to
        // row 0.
        AdScreens.host.postNotification("com.example.push", 8, "Sale", "Last chance");
        AdScreens.waitUntil(() -> newCount() == 2);
        // A local cloud server receives the report. The finally block stops it even when an
        // assertion fails.
        AdCloudServer server = AdScreens.cloud();
        try {
            NotificationRecordActivity records = open(Robolectric.buildActivity(NotificationRecordActivity.class));
            final ListView list = list(records);
            assertEquals(2, list.getAdapter().getCount());

            list.getAdapter().getView(0, null, list).findViewById(R.id.record_report).performClick();
            // Waits up to 10000 for a report and returns null if none came. Index 0 is the request
            // path and index 1 the body.
            String[] report = server.takeReport(10000);
            assertNotNull(report);
            assertEquals("/1.0/reportadtext", report[0]);
            // The body is a JSON array whose first object carries the reported text in its adtext
            // array. Row 0's text is "Last chance".
            assertEquals("Last chance", new JSONArray(report[1]).getJSONObject(0).getJSONArray("adtext").getString(0));
            // Once reported, the row's report button is disabled, which marks the report as done.
            AdScreens.waitUntil(() -> !list.getAdapter().getView(0, null, list).findViewById(R.id.record_report).isEnabled());

            // Deleting row 1, the older "Buy now", leaves only "Last chance".
            list.getAdapter().getView(1, null, list).findViewById(R.id.record_delete).performClick();
            AdScreens.waitUntil(() -> list.getAdapter().getCount() == 1);
            assertEquals("Last chance", text(list.getAdapter().getView(0, null, list), R.id.record_content));

            records.findViewById(R.id.record_clear).performClick();
            AdScreens.waitUntil(() -> list.getAdapter().getCount() == 0);
            // Clearing every record shows the empty view.
            assertEquals(View.VISIBLE, records.findViewById(R.id.record_empty).getVisibility());
        } finally {
            server.stop();
        }
    }

    /**
     * Broadcasts the intercept intent with the action code and package name as extras.
     */
    private static void intercept(int action, String pkg) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lenovo.safecenter.notification.intercept")
                .putExtra("action", action).putExtra("pkgname", pkg));
    }

    /**
     * Reads the new-record counter from default preferences; 0 when the key is absent.
     */
    private static int newCount() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("intercept_new_count", 0);
    }

    /**
     * Registers the controller for tearDown before setup, so even an activity whose setup throws
     * is still wound down.
     */
    private <T extends android.app.Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /**
     * The list adapter is set asynchronously, so this waits for it before returning the list.
     */
    private static ListView list(NotificationRecordActivity records) throws Exception {
        final ListView list = (ListView) records.findViewById(R.id.record_list);
        AdScreens.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
