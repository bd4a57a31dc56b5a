/*
 * Tests the batch uninstall path with root, where removal goes through the platform's package
 * installer. RemovingInstaller stands in for that installer: it removes every package except the
 * one named in kept and reports success or failure through the status IntentSender. The test opens
 * the uninstall screen from the app manager's entry, checks two apps, confirms, waits for the list
 * to shrink, and then reads the progress dialog and the leftover-files offer. The offer covers
 * only apps that were really removed. setUp and tearDown reset AmgScreens, and tearDown also
 * destroys controller.
 */
package com.lenovo.safecenter.amg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.cleanmanager.CleanMainActivityTest;
import com.lenovo.safecenter.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageInstaller;

/** Uninstalling a batch of checked apps, with root through the system service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsUninstallActivityTest.RemovingInstaller.class)
public class AppsUninstallActivityTest {
    /**
     * Assigned inside the test from the intent the app manager's overview starts; tearDown
     * destroys it.
     */
    private ActivityController<AppsUninstallActivity> controller;

    /** The platform's package installer: it removes the package it is asked to, except the one it keeps, and reports its status. */
    @Implements(PackageInstaller.class)
    public static class RemovingInstaller extends ShadowPackageInstaller {
        /**
         * Static, so the shadow instance that Robolectric creates can read the value the test
         * sets; when it is null, every uninstall succeeds.
         */
        static String kept;

        @Implementation
        @Override
        protected void uninstall(String packageName, IntentSender statusReceiver) {
            // The super call comes first, so Robolectric's own record of the uninstall request is
            // kept.
            super.uninstall(packageName, statusReceiver);
            Application app = RuntimeEnvironment.getApplication();
            if (!packageName.equals(kept)) {
                // The kept package stays in the shadow package manager, so the screen still lists
                // it after the batch has run.
                shadowOf(app.getPackageManager()).removePackage(packageName);
            }
            try {
                // The status extra is STATUS_FAILURE for the kept package and STATUS_SUCCESS for
                // any other, and it reaches the screen through the receiver it supplied.
                statusReceiver.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS,
                        packageName.equals(kept) ? PackageInstaller.STATUS_FAILURE : PackageInstaller.STATUS_SUCCESS), null, null);
            } catch (IntentSender.SendIntentException e) {
                // uninstall cannot declare the checked SendIntentException, so it is rethrown
                // unchecked and fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        AmgScreens.reset();
        // Passing 0 here, unlike the move test's prefer-external value, leaves the install
        // location outside what this test exercises.
        AmgScreens.packageService(0);
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        AmgScreens.reset();
    }

    @Test
    public void uninstallsTheCheckedAppsWithProgressAndOffersTheLeftoversOfTheRemovedOnes() throws Exception {
        AmgScreens.installApp("org.telegram.messenger", "Telegram", 100);
        AmgScreens.installApp("com.whatsapp", "WhatsApp", 300);
        AmgScreens.installApp("com.example.clock", "Clock", 200);
        // The remnant files are placed in folders named like two of the app labels, 50 bytes for
        // the kept app and 70 bytes for the removed one.
        File sd = CleanMainActivityTest.sdcard();
        CleanMainActivityTest.write(new File(sd, "Telegram/cache4.db"), 50);
        CleanMainActivityTest.write(new File(sd, "WhatsApp/Databases/msgstore.db"), 70);
        RemovingInstaller.kept = "org.telegram.messenger"; // the platform keeps Telegram
        AmgScreens.rootHost();
        // the app manager's uninstall entry
        AppsManagerMainActivity overview = Robolectric.buildActivity(AppsManagerMainActivity.class).setup().get();
        overview.findViewById(R.id.uninstall_layout).performClick();
        // The uninstall screen is built from the intent the overview's click started, so it
        // receives the same extras a real launch would.
        controller = Robolectric.buildActivity(AppsUninstallActivity.class, shadowOf(overview).getNextStartedActivity()).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.app_list);
        AmgScreens.waitUntil(() -> AmgScreens.labels(list).size() == 3);
        // The total is the sum of the three app sizes: 100 + 300 + 200 = 600 B.
        assertTrue(text(R.id.app_size_text).endsWith("600 B"));

        AmgScreens.check(list, "Telegram");
        AmgScreens.check(list, "WhatsApp");
        // The button text ends with the count of checked apps, here 2.
        assertTrue(text(R.id.uninstall_button).endsWith("(2)"));
        controller.get().findViewById(R.id.uninstall_button).performClick();
        // Confirms the batch in the confirmation dialog; the progress dialog opens after it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        AmgScreens.waitUntil(() -> AmgScreens.labels(list).size() == 2);
        // Only the removed app leaves the list; the kept app failed, and the third app was never
        // checked.
        assertEquals("[Telegram, Clock]", AmgScreens.labels(list).toString());
        // Index 0 is the confirmation dialog, so index 1 is the progress dialog.
        Dialog progress = ShadowDialog.getShownDialogs().get(1);
        assertTrue(((TextView) progress.findViewById(R.id.progress_title)).getText().toString()
                .startsWith(controller.get().getString(R.string.uninstalling_app)));
        // Both checked apps are counted, "2/2", even though the installer kept one of them.
        assertEquals("2/2", ((TextView) progress.findViewById(R.id.progress_detail)).getText().toString());
        assertFalse(progress.isShowing());

        // only the removed app's leftovers are offered
        TextView offer = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        // Only the removed app's 70 B folder is offered; the kept app's 50 B folder is left out
        // because that app is still installed.
        assertEquals(overview.getString(R.string.remnant_found, "70 B") + "WhatsApp:70 B,\n"
                + overview.getString(R.string.remnant_clean_prompt), offer.getText().toString());
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }
}
