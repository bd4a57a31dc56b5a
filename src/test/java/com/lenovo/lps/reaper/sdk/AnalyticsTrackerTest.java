package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import reaperserver.CollectorServer;
import zenderen.modules.antithief.ui.AntithiefHelpPageActivity;

/** A screen's page view, tracked by the screen itself, reaches the collection server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    private CollectorServer server;

    @Before
    public void setUp() throws Exception {
        server = new CollectorServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("lenovo:customReaperServer", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageViewOfAScreenIsReported() throws Exception {
        AnalyticsTracker.smartInit(RuntimeEnvironment.getApplication());

        Robolectric.buildActivity(AntithiefHelpPageActivity.class).setup();

        Map<String, String> event;
        do {
            event = server.takeEvent(20000);
            assertNotNull("no page view reached the server", event);
        } while (!"__PAGEVIEW__".equals(event.get("c")));
        assertEquals("AntithiefHelpPageActivity", event.get("a"));
        assertEquals("2", event.get("t"));
    }
}
