/*
 * Follows an app from the ad list to its detail screen. The app holds two plugin activities. After
 * the scan broadcast, the test waits until the ad-app table has the package, opens the ad list,
 * clicks its first row and builds the detail screen from the intent that click started. The detail
 * screen must name the app, show the notification section and list both plugins.
 */
package com.lenovo.safecenter.notificationintercept;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.notificationintercept.data.dao.AdApkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** An app of the ad list opens its ad details: what kind of ads it shows and through which plugins. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailActivityTest {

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
    public void appWithNotificationAdsShowsThemAndItsPlugins() throws Exception {
        // Two plugin activities are installed, so the detail screen should count 2 plugins.
        AdScreens.installApp("com.example.push", "Push", "com.airpush.android.PushAds", "com.kuguo.ad.MainReceiver");
        // an installed app is scanned when the install scan is done
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lenovo.safecenter.notification.intercept")
                .putExtra("action", 6).putExtra("pkgname", "com.example.push"));
        // The scan stores the package on a worker, so the test polls the table until findByPackage
        // returns a row.
        AdScreens.waitUntil(() -> {
            AdApkManager apps = new AdApkManager(RuntimeEnvironment.getApplication());
            boolean found = apps.findByPackage("com.example.push") != null;
            // clearAll is called on this manager after the lookup, before the result is returned.
            apps.clearAll();
            return found;
        });

        ActivityController<ADInfoActivity> info = Robolectric.buildActivity(ADInfoActivity.class).setup();
        final ListView noti = (ListView) info.get().findViewById(R.id.adinfo_noti_list);
        AdScreens.waitUntil(() -> noti.getAdapter() != null);
        // The click uses a freshly built view for row 0 at position 0 with id 0; the screen
        // answers by starting the detail activity.
        noti.performItemClick(noti.getAdapter().getView(0, null, noti), 0, 0);
        // The intent is taken before the list screen is torn down.
        Intent next = shadowOf(info.get()).getNextStartedActivity();
        info.pause().stop().destroy();

        ActivityController<AdDetailActivity> controller = Robolectric.buildActivity(AdDetailActivity.class, next).setup();
        AdDetailActivity detail = controller.get();
        assertEquals("Push", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.noti_layout).getVisibility());
        // The expected count text is built with the same format string and the number 2.
        assertEquals(detail.getString(R.string.ad_package_count, 2), ((TextView) detail.findViewById(R.id.ad_plant_count)).getText().toString());
        // The plugin names are joined by a comma with no space, in the order the activities were
        // installed.
        assertEquals("Airpush,Kuguo", ((TextView) detail.findViewById(R.id.ad_plant_name)).getText().toString());
        controller.pause().stop().destroy();
    }
}
