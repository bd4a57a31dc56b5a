/*
 * Tests freezing and unfreezing an app on AppsFreezeActivity. Each test starts and ends with
 * AmgScreens.reset, and the package service answers install location 0. Root comes from the
 * privileged service that rootHost puts in place before the activity is built. The screen's pager
 * holds two pages, found by their action labels, and the test uses their lists as the enabled and
 * the frozen apps.
 */
package com.lenovo.safecenter.amg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Freezing and unfreezing apps from the freeze screen, with root through the system service. */
@RunWith(RobolectricTestRunner.class)
public class AppsFreezeActivityTest {
    /**
     * Built by the test and destroyed in tearDown, which relies on the test having built it.
     */
    private ActivityController<AppsFreezeActivity> controller;

    @Before
    public void setUp() throws Exception {
        AmgScreens.reset();
        AmgScreens.packageService(0);
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        AmgScreens.reset();
    }

    @Test
    public void freezesTheCheckedAppAndUnfreezesItAgain() throws Exception {
        final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        AmgScreens.installApp("com.example.notes", "Notes", 100);
        // The root host has to be in place before setup, since the screen is built on the next
        // line.
        AmgScreens.rootHost();
        controller = Robolectric.buildActivity(AppsFreezeActivity.class).setup();
        final ListView enabled = (ListView) page(R.string.user_select_label).findViewById(R.id.app_list);
        final ListView disabled = (ListView) page(R.string.system_select_label).findViewById(R.id.app_list);
        // A worker fills the app list, so the test waits until Notes shows up.
        AmgScreens.waitUntil(() -> AmgScreens.labels(enabled).contains("Notes"));

        AmgScreens.check(enabled, "Notes");
        // Clicking the page's action label freezes the ticked app; the wait ends once Notes
        // appears on the other page, and the package manager then reports it disabled.
        page(R.string.user_select_label).findViewById(R.id.select_label).performClick();
        AmgScreens.waitUntil(() -> AmgScreens.labels(disabled).contains("Notes"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("com.example.notes"));
        assertFalse(AmgScreens.labels(enabled).contains("Notes"));

        // The reverse path: ticking Notes on the frozen page and clicking its action enables it
        // again and leaves that page empty.
        AmgScreens.check(disabled, "Notes");
        page(R.string.system_select_label).findViewById(R.id.select_label).performClick();
        AmgScreens.waitUntil(() -> AmgScreens.labels(enabled).contains("Notes"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("com.example.notes"));
        assertTrue(AmgScreens.labels(disabled).isEmpty());
    }

    /** The pager page whose action label starts with the text. */
    private View page(int labelId) {
        // Pages are matched by prefix, so the action text may carry more after the label; the
        // first match wins, and no match throws AssertionError.
        String label = RuntimeEnvironment.getApplication().getString(labelId);
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView action = (TextView) pager.getChildAt(i).findViewById(R.id.select_label);
            if (action.getText().toString().startsWith(label)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + label);
    }
}
