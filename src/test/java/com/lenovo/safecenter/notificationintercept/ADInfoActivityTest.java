/*
 * Checks the switch of an app found with notification ads. A scan broadcast first stores the app's
 * permission row as 2 with the switch off. Turning the switch on sets the row to 1 without a
 * force-stop command, and a notification of the app stays posted. Turning it off again sets the
 * row back to 2, and the root shell force-stops the app while the host's notifications are
 * emptied. AdScreens supplies the root host and resets the shared static state before and after.
 */
package com.lenovo.safecenter.notificationintercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.data.InterceptPermission;
import com.lenovo.safecenter.notificationintercept.data.dao.InterceptPermissionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The switch of an app with notification ads allows its notifications, or intercepts them: stops the app and clears them. */
@RunWith(RobolectricTestRunner.class)
public class ADInfoActivityTest {

    @Before
    public void setUp() {
        // reset runs before rootHost because reset removes the binder service that rootHost
        // registers.
        AdScreens.reset();
        AdScreens.rootHost();
    }

    @After
    public void tearDown() {
        AdScreens.reset();
    }

    @Test
    public void switchAllowsOrInterceptsTheAppsNotifications() throws Exception {
        // The com.airpush.android.PushAds activity is what marks the app as having notification
        // ads.
        AdScreens.installApp("com.example.push", "Push", "com.example.push.Main", "com.airpush.android.PushAds");
        // Action 6 with the package name is the broadcast that makes the receiver scan one
        // installed app.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lenovo.safecenter.notification.intercept")
                .putExtra("action", 6).putExtra("pkgname", "com.example.push"));
        // 2 is the value the row must hold before the screen opens; permission() returns 0 while
        // no row exists yet.
        AdScreens.waitUntil(() -> permission() == 2);

        ActivityController<ADInfoActivity> controller = Robolectric.buildActivity(ADInfoActivity.class).setup();
        final ListView noti = (ListView) controller.get().findViewById(R.id.adinfo_noti_list);
        // The list adapter is set by the screen's worker, so the row cannot be read until it
        // exists.
        AdScreens.waitUntil(() -> noti.getAdapter() != null);
        // getView with a null convertView builds the first row anew; the click below goes through
        // that row's checkbox.
        CheckBox allow = (CheckBox) noti.getAdapter().getView(0, null, noti).findViewById(R.id.adinfo_switch);
        assertFalse(allow.isChecked());

        allow.performClick();
        AdScreens.waitUntil(() -> permission() == 1);
        // Allowing the app must not force-stop it.
        assertFalse(AdScreens.rootLines.contains("am force-stop com.example.push"));

        // an allowed app's notification stays on show; blocking the app, in a process of the app
        // started anew, clears it
        AdScreens.host.postNotification("com.example.push", 3, "Sale", "Buy now");
        AdScreens.waitUntil(() -> NotificationCleaner.getContentMap().containsKey("com.example.push"));
        // Nulling the cleaner's static context stands for the app's process started anew, as in
        // the comment above.
        ReflectionHelpers.setStaticField(NotificationCleaner.class, "context", null);
        // Before the switch is turned off, the app's notification is still on show.
        assertEquals(Collections.singletonList("com.example.push"), AdScreens.host.notificationPackages());
        allow.performClick();
        // Turning the switch off must lead to all three results: row 2, a force-stop line and no
        // posted notifications.
        AdScreens.waitUntil(() -> permission() == 2 && AdScreens.rootLines.contains("am force-stop com.example.push")
                && AdScreens.host.notificationPackages().isEmpty());
        // The activity is taken through its full teardown before the sandbox reset.
        controller.pause().stop().destroy();
    }

    /**
     * Reads the row for com.example.push and calls clear on the manager before returning; with no
     * row it returns 0.
     */
    private static int permission() {
        InterceptPermissionManager permissions = new InterceptPermissionManager(RuntimeEnvironment.getApplication());
        InterceptPermission row = permissions.findByPackage("com.example.push");
        permissions.clear();
        return row == null ? 0 : row.getPermission();
    }
}
