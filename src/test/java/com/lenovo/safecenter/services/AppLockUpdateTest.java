/*
 * Checks the app-lock update path end to end against a local update server. setUp publishes
 * version 2 of the app-lock package with a bundled APK and points the app's own manifest metadata
 * at the server's URL. It also installs version 1 of the package, so 2 is newer, and makes Wi-Fi
 * the active network. The test starts the download service and waits for it to stop itself. It
 * then opens the update dialog and expects its install button to hand the saved file to the
 * package installer.
 */
package com.lenovo.safecenter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.MainTab.AppLockMustUpdateDialogActivity;

import java.io.File;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import updateserver.UpdateServer;

/** The app lock's update: fetched on Wi-Fi, checked, then offered for install by the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppLockUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer();
        server.start();
        // The APK bytes come from the test resources; try-with-resources closes the stream once
        // the bytes are published.
        try (InputStream in = getClass().getResourceAsStream("/apk/safebox.apk")) {
            server.publish("com.lenovo.safebox", 2, "2.0", "app lock", "safebox-2.0.apk", in.readAllBytes());
        }
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        self.applicationInfo.metaData = new Bundle();
        // The metadata is set on the package info that the package manager returns for this app,
        // so code reading the app's own metadata finds the server's URL.
        self.applicationInfo.metaData.putString("lenovo:updateServer", server.getUrl());

        PackageInfo appLock = new PackageInfo();
        appLock.packageName = "com.lenovo.safebox";
        appLock.versionCode = 1;
        appLock.applicationInfo = new ApplicationInfo();
        appLock.applicationInfo.packageName = "com.lenovo.safebox";
        shadowOf(app.getPackageManager()).installPackage(appLock);
        // A connected Wi-Fi network, the condition under which the update is fetched.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Stops the server that each test started.
        server.stop();
    }

    @Test
    public void updateFetchedOnWifiIsOfferedForInstall() throws Exception {
        ServiceController<AppLockApkDownloadService> service =
                Robolectric.buildService(AppLockApkDownloadService.class).create().startCommand(0, 1);
        // The download runs off the test thread, so this polls up to 400 times at 25 ms, about ten
        // seconds; the assertion after it reports a service that never stopped itself.
        for (int i = 0; i < 400 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(25);
        }
        assertTrue("the download did not end", shadowOf(service.get()).isStoppedBySelf());
        // The empty default makes isFile fail when no path was saved.
        String saved = PreferenceManager.getDefaultSharedPreferences(app).getString("update_AppLock_apk_path", "");
        assertTrue(saved, new File(saved).isFile());

        AppLockMustUpdateDialogActivity dialog = Robolectric.buildActivity(AppLockMustUpdateDialogActivity.class).setup().get();
        TextView install = (TextView) dialog.findViewById(R.id.dialog_ok_button);
        assertEquals(dialog.getString(R.string.applock_install_button), install.getText().toString());
        install.performClick();
        // Runs what the click posted before the started activity is read.
        ShadowLooper.idleMainLooper();

        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer intent must point at the same file the service saved.
        assertEquals(saved, installer.getData().getPath());
        assertTrue(dialog.isFinishing());
    }
}
