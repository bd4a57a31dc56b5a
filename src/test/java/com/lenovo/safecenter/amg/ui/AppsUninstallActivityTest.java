package com.lenovo.safecenter.amg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Looper;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageInstaller;

/** Uninstalling a batch of checked apps, with root through the system service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsUninstallActivityTest.RemovingInstaller.class)
public class AppsUninstallActivityTest {
    private ActivityController<AppsUninstallActivity> controller;

    /** The platform's package installer, which removes the package it is asked to uninstall. */
    @Implements(PackageInstaller.class)
    public static class RemovingInstaller extends ShadowPackageInstaller {
        @Implementation
        @Override
        protected void uninstall(String packageName, IntentSender statusReceiver) {
            super.uninstall(packageName, statusReceiver);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(packageName);
        }
    }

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
    public void uninstallsTheCheckedAppsWithProgressAndDropsThemFromTheList() throws Exception {
        final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        AmgScreens.installApp("com.example.notes", "Notes", 100);
        AmgScreens.installApp("com.example.maps", "Maps", 300);
        AmgScreens.installApp("com.example.clock", "Clock", 200);
        AmgScreens.rootHost();
        controller = Robolectric.buildActivity(AppsUninstallActivity.class).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.app_list);
        AmgScreens.waitUntil(() -> AmgScreens.labels(list).size() == 3);
        assertTrue(text(R.id.app_size_text).endsWith("600 B"));

        AmgScreens.check(list, "Notes");
        AmgScreens.check(list, "Maps");
        assertTrue(text(R.id.uninstall_button).endsWith("(2)"));
        controller.get().findViewById(R.id.uninstall_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while ((installed(pm, "com.example.notes") || installed(pm, "com.example.maps"))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) progress.findViewById(R.id.progress_title)).getText().toString()
                .startsWith(controller.get().getString(R.string.uninstalling_app)));
        assertEquals("2/2", ((TextView) progress.findViewById(R.id.progress_detail)).getText().toString());
        assertFalse(progress.isShowing());

        AmgScreens.waitUntil(() -> AmgScreens.labels(list).size() == 1);
        assertEquals("[Clock]", AmgScreens.labels(list).toString());
    }

    private static boolean installed(PackageManager pm, String packageName) {
        try {
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }
}
