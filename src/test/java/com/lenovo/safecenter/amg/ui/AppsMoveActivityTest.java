/*
 * Tests for the move screen on a device whose package service prefers external installs and whose
 * external storage is mounted. Each test starts AppsMoveActivity through startAndCheckNotes, waits
 * for the asynchronously filled phone list, checks one app on it and presses the move button of
 * the page that page() finds by label. The tests cover two paths: without root the app's system
 * settings page is opened, and with root a move that the system service refuses is reported. Every
 * test must assign controller, because tearDown destroys it.
 */
package com.lenovo.safecenter.amg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Moving apps to the SD card from the move screen, on a device that prefers external installs. */
@RunWith(RobolectricTestRunner.class)
public class AppsMoveActivityTest {
    /**
     * Set only by startAndCheckNotes; tearDown calls destroy on it, so a test that never starts
     * the screen fails in tearDown with a null pointer.
     */
    private ActivityController<AppsMoveActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Clearing AmgScreens state before the fixtures are set up keeps one test's installed apps
        // and root setting from carrying into the next.
        AmgScreens.reset();
        AmgScreens.packageService(PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This is the only app on the phone list; 100 is passed as its size.
        AmgScreens.installApp("com.example.notes", "Notes", 100);
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        AmgScreens.reset();
    }

    @Test
    public void withoutRootTheCheckedAppsOpenTheirSettingsPagesToBeMovedThere() throws Exception {
        // The list reference is kept so the last assertion can show that Notes is still listed
        // after the move button has been pressed.
        ListView onPhone = startAndCheckNotes();

        page(R.string.move_user_apps).findViewById(R.id.move_button).performClick();
        // The settings page is opened asynchronously, so the check is made only after waitUntil
        // sees a started activity; the peek leaves it queued for the next line.
        AmgScreens.waitUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data URI has the "package:" scheme followed by the checked package name, which the
        // platform settings action expects.
        assertEquals("package:com.example.notes", details.getDataString());
        // Without root the app moves nothing itself, so Notes stays on the phone list after the
        // click.
        assertEquals("[Notes]", AmgScreens.labels(onPhone).toString());
    }

    @Test
    public void aMoveTheSystemServiceRefusesIsReportedAsFailed() throws Exception {
        // Root is enabled before the screen starts, so the move goes to the system service instead
        // of the settings page.
        AmgScreens.rootHost();
        startAndCheckNotes();

        page(R.string.move_user_apps).findViewById(R.id.move_button).performClick();
        // Completion is detected by the first toast, because the move runs off the main thread.
        AmgScreens.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(controller.get().getString(R.string.move_failed_count, 1), ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        // With one checked app the progress text ends at "1/1", which shows the failed attempt was
        // still counted as processed.
        assertEquals("1/1", ((TextView) progress.findViewById(R.id.progress_message)).getText().toString());
        assertFalse(progress.isShowing());
        // No fallback settings page is opened when the system service refuses the move.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /**
     * Builds and sets up the activity, then waits until the list has loaded Notes before checking
     * it, because checking an unloaded list would find no row.
     */
    private ListView startAndCheckNotes() throws Exception {
        controller = Robolectric.buildActivity(AppsMoveActivity.class).setup();
        final ListView onPhone = (ListView) page(R.string.move_user_apps).findViewById(R.id.app_list);
        AmgScreens.waitUntil(() -> AmgScreens.labels(onPhone).contains("Notes"));
        AmgScreens.check(onPhone, "Notes");
        return onPhone;
    }

    /** The pager page whose move button starts with the text. */
    private View page(int labelId) {
        String label = RuntimeEnvironment.getApplication().getString(labelId);
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView move = (TextView) pager.getChildAt(i).findViewById(R.id.move_button);
            if (move.getText().toString().startsWith(label)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + label);
    }
}
