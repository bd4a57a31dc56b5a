package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import com.lenovo.desktoptoast.FloatWindowSettingActivity;
import com.lenovo.safecenter.R;

import reaperserver.CollectorServer;
import zenderen.modulelib.netstatus.NetStatusPrefs;
import zenderen.modules.antithief.ui.AntithiefHelpPageActivity;

/** Page views and events, tracked by the screens themselves, reach the collection server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    // the tracker is a process-wide singleton that keeps the server of its first init
    private static CollectorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CollectorServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The next event of that category the server receives. */
    private static Map<String, String> next(String category) throws Exception {
        Map<String, String> event;
        do {
            event = server.takeEvent(20000);
            assertNotNull("no " + category + " event reached the server", event);
        } while (!category.equals(event.get("c")));
        return event;
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("lenovo:customReaperServer", server.getUrl());
    }

    @Test
    public void pageViewOfAScreenIsReported() throws Exception {
        AnalyticsTracker.smartInit(RuntimeEnvironment.getApplication());

        Robolectric.buildActivity(AntithiefHelpPageActivity.class).setup();

        Map<String, String> event = next("__PAGEVIEW__");
        assertEquals("AntithiefHelpPageActivity", event.get("a"));
        assertEquals("2", event.get("t"));
    }

    @Test
    public void switchingTheDataFlowWindowIsReported() throws Exception {
        AnalyticsTracker.smartInit(RuntimeEnvironment.getApplication());
        FloatWindowSettingActivity activity = Robolectric.buildActivity(FloatWindowSettingActivity.class)
                .setup().get();

        activity.findViewById(R.id.data_flow_switch).performClick();

        Map<String, String> event = next("FloatWindow");
        assertEquals("dataFlow", event.get("a"));
        assertEquals(String.valueOf(NetStatusPrefs.getNetStatus(activity)), event.get("l"));
    }
}
