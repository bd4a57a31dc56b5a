/*
 * Runs the full ad-plugin scan on three installed apps and follows it to the result screen. The
 * scan screen starts ADInfoActivity once it finishes. The test keeps that intent and builds the
 * result screen from it. The push plugin app must appear only in the notification list and the
 * banner plugin app only in the inline list. The app with no plugin appears in neither.
 */
package com.lenovo.safecenter.notificationintercept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The ad-plugin scan: the installed apps' plugins fill the ad-app table, and the result screen lists them. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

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
    public void scanFindsTheAdPluginsAndOpensTheResult() throws Exception {
        AdScreens.installApp("com.example.push", "Push", "com.example.push.Main", "com.airpush.android.PushAds");
        AdScreens.installApp("com.example.banner", "Banner", "com.example.banner.Main", "com.google.ads.AdActivity");
        // Clean has no plugin activity, yet the scan count below still includes it.
        AdScreens.installApp("com.example.clean", "Clean", "com.example.clean.Main");

        ActivityController<AdManager> controller = Robolectric.buildActivity(AdManager.class,
                new Intent().putExtra("code", 0)).setup();
        final AdManager scan = controller.get();
        // The array is a holder the lambda may write into, since a captured local must be
        // effectively final.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the poll stores it the first time it is
        // not null.
        AdScreens.waitUntil(() -> (next[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(ADInfoActivity.class.getName(), next[0].getComponent().getClassName());
        // Worked example: all three installed apps are scanned, giving "3 of 3 apps".
        assertEquals("3 of 3 apps", ((TextView) scan.findViewById(R.id.scan_count)).getText().toString());
        controller.pause().stop().destroy();

        ActivityController<ADInfoActivity> info = Robolectric.buildActivity(ADInfoActivity.class, next[0]).setup();
        final ListView noti = (ListView) info.get().findViewById(R.id.adinfo_noti_list);
        final ListView inline = (ListView) info.get().findViewById(R.id.adinfo_inline_list);
        // Both lists are filled together, so the test waits only for the notification list's
        // adapter.
        AdScreens.waitUntil(() -> noti.getAdapter() != null);
        assertEquals(List.of("Push"), labels(noti));
        // A com.google.ads activity places Banner in the inline list.
        assertEquals(List.of("Banner"), labels(inline));
        info.pause().stop().destroy();
    }

    /**
     * Builds each row anew and collects its label text in adapter order; NotificationReceiverTest
     * also uses it.
     */
    static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.adinfo_label)).getText().toString());
        }
        return labels;
    }
}
