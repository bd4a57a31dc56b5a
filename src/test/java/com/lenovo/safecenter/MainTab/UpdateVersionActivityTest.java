/*
 * Tests the version-update flow reached from the main menu, against a local UpdateServer whose URL
 * goes into the app's package meta-data. Setup also points SUS downloads at the app's files
 * directory and gives that directory fake free space; teardown calls SUS.finish and stops the
 * server. openFromTheMenu builds the screen the way a user reaches it, and waitUntil polls while
 * idling the main looper. One test covers the up-to-date and offline answers. The other covers a
 * resumed download that ends in the system installer intent.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.lps.sus.SUS;
import com.lenovo.lps.sus.control.SUSPromptActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.update.VersionUpdateDIalogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import updateserver.UpdateServer;

/** The menu's update row: check, "latest" or no network, the update dialog, the download, the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;
    /**
     * 40000 bytes, filled in setup with the repeating pattern 0, 1, …, 255, so a byte written at a
     * wrong offset shows up in the final comparison.
     */
    private final byte[] apk = new byte[40000];

    @Before
    public void startServer() throws Exception {
        server = new UpdateServer();
        server.start();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("lenovo:updateServer", server.getUrl());
        // Downloads go to the files directory, the same place the test later writes the partial
        // APK and reads the finished one.
        SUS.setDownloadPath(app.getFilesDir().getPath(), 100000000L, 1000L, true);
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000); // 4 MB free
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
    }

    @After
    public void stopServer() {
        SUS.finish();
        server.stop();
    }

    private UpdateVersionActivity openFromTheMenu() {
        ZendeRenMainActivity main = Robolectric.buildActivity(ZendeRenMainActivity.class).setup().get();
        main.findViewById(R.id.menu_button).performClick();
        ListView rows = (ListView) main.findViewById(android.R.id.list);
        // Row 1 of the menu list is the update row; the started intent must name
        // UpdateVersionActivity, and the screen is then built from that very intent.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent row = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateVersionActivity.class.getName(), row.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateVersionActivity.class, row).setup().get();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Checks, sleeps 25 ms and idles the main looper, up to 400 times (about 10 s); the
        // closing assertTrue fails the test if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void checkTellsLatestVersionOrNoNetwork() throws Exception {
        // Only version code 1 is published, so the check that runs when the screen opens ends with
        // the up-to-date message.
        server.publish(app.getPackageName(), 1, "1.0", "the installed build", "SafeCenter-1.0.apk", apk);
        UpdateVersionActivity update = openFromTheMenu();
        TextView status = (TextView) update.findViewById(R.id.update_status);
        waitUntil(() -> update.getString(R.string.update_latest).equals(status.getText().toString()));

        // With no active network the check answers at once: the no-network text is asserted right
        // after the click, without waiting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        update.findViewById(R.id.update_check).performClick();
        assertEquals(update.getString(R.string.update_no_network), status.getText().toString());
    }

    @Test
    public void newerVersionIsDownloadedWhereItStoppedAndHandedToTheInstaller() throws Exception {
        // Version 1.1 with code 2 is newer, so the status shows update_found formatted with "1.1",
        // and the update dialog is started from the application context.
        server.publish(app.getPackageName(), 2, "1.1", "faster scans", "SafeCenter-1.1.apk", apk);
        UpdateVersionActivity update = openFromTheMenu();
        waitUntil(() -> update.getString(R.string.update_found, "1.1")
                .equals(((TextView) update.findViewById(R.id.update_status)).getText().toString()));

        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(VersionUpdateDIalogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        VersionUpdateDIalogActivity dialog = Robolectric.buildActivity(VersionUpdateDIalogActivity.class, dialogIntent).setup().get();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString().contains("faster scans"));

        // an earlier download of this file stopped after 10000 bytes
        File file = new File(app.getFilesDir(), "SafeCenter-1.1.apk");
        // Only the first 10000 of 40000 bytes are written, and the saved download URL equals the
        // dialog's url extra; together these make the download resume rather than restart.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk, 0, 10000);
        }
        app.getSharedPreferences("SUS_IDENTIFICATIONFILE", 0).edit()
                .putString("SUS_IDENTIFICATIONFILE_DOWNLOADURL", dialogIntent.getStringExtra("url")).commit();
        dialog.findViewById(R.id.ok_button).performClick();

        // the download thread reports its progress and end to the main thread
        for (int i = 0; i < 400 && file.length() < apk.length; i++) {
            Thread.sleep(25);
        }
        // Gives the thread time to post its last messages after the final write.
        Thread.sleep(200);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs queued tasks one at a time, at most 50, stopping once notification 0 exists or the
        // queue is empty, so the progress notification is seen before everything queued has run.
        for (int i = 0; i < 50 && shadowOf(nm).getNotification(0) == null && !ShadowLooper.shadowMainLooper().isIdle(); i++) {
            ShadowLooper.shadowMainLooper().runOneTask();
        }
        assertNotNull("no progress notification", shadowOf(nm).getNotification(0));
        Intent promptIntent = null;
        for (int i = 0; i < 400 && promptIntent == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            // the update dialog may have been asked for more than once: other tests' apps left handlers on the bus
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (SUSPromptActivity.class.getName().equals(next.getComponent().getClassName())) {
                    promptIntent = next;
                }
            }
        }
        assertNotNull("no install prompt", promptIntent);
        // The server saw exactly one ranged request, starting at byte 10000, and the finished file
        // equals the whole APK, so the rest was appended after the 10000 stored bytes.
        assertEquals(Arrays.asList(10000L), server.getRangeStarts());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Robolectric.buildActivity(SUSPromptActivity.class, promptIntent).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the prompt's positive-button handling run before the installer intent is
        // read.
        ShadowLooper.idleMainLooper();

        Intent installer = shadowOf(app).getNextStartedActivity();
        // The installer is asked to view the downloaded file by its absolute path, with the APK
        // MIME type.
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(file.getAbsolutePath(), installer.getData().getPath());
    }
}
