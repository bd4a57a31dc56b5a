/*
 * Drives the update check through the static SUS API against a local UpdateServer whose URL is put
 * into the application's manifest metadata. Each test publishes a build and starts the
 * asynchronous check on a bare activity. It then waits for the SUSListener to report exactly one
 * message, recorded as a "type extraInfo" string. The first test also finds the prompt dialog and
 * presses its positive button, then expects the download path. The second checks the
 * latest-version and no-network messages. tearDown clears the listener, calls SUS.finish and stops
 * the server, so static SDK state does not leak into the next test.
 */
package com.lenovo.lps.sus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

/**
 * The update check of the older settings screen, called as it calls it: the SDK's prompt, the
 * download, and the finished file's path for the screen to install; "latest" and no network.
 */
@RunWith(RobolectricTestRunner.class)
public class SUSTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener and polled by waitForResult; each entry joins the message type and
     * its extra text with one space.
     */
    private final List<String> results = new ArrayList<String>();
    private UpdateServer server;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        server = new UpdateServer();
        server.start();
        // The check looks up the server address in the application's metadata, so the address is
        // put into the package info the shadow package manager hands out.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("lenovo:updateServer", server.getUrl());
        // Gives StatFs for the files directory 1000 total, free and available blocks, so that
        // storage reports room for the download.
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        SUS.setUserSettingsEnableFlag(true);
        // Downloads go to the files directory, where the first test later reads the finished file.
        SUS.setDownloadPath(app.getFilesDir().getPath(), 100000000L, 1000L, true);
        SUS.setSUSListener(new SUSListener() {
            @Override
            public void onUpdateNotification(MsgType type, String extraInfo) {
                results.add(type + " " + extraInfo);
            }
        });
    }

    @After
    public void tearDown() {
        SUS.setSUSListener(null);
        SUS.finish();
        server.stop();
    }

    private void waitForResult() throws InterruptedException {
        // Polls up to 400 times at 25 ms, about ten seconds, running the main looper each round so
        // messages posted to it can reach the listener. Exactly one result must have arrived by
        // the end.
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, results.size());
    }

    @Test
    public void acceptedUpdateIsDownloadedForTheScreenToInstall() throws Exception {
        // A 5000-byte body is expected to appear as "4.9 KB" in the prompt: 5000 / 1024 is about
        // 4.88, shown with one decimal.
        byte[] apk = new byte[5000];
        apk[0] = 'P';
        // Version code 2 is above the installed build, so an update is offered. The prompt is
        // expected to name both the installed 1.0 and the new 1.1.
        server.publish(app.getPackageName(), 2, "1.1", "faster scans", "SafeCenter-1.1.apk", apk);
        SUS.AsyncStartVersionUpdateImmediately(screen);

        AlertDialog prompt = null;
        // The prompt is shown on the main looper once the server has answered, so it is polled the
        // same way as the results.
        for (int i = 0; i < 400 && prompt == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        String text = ((TextView) prompt.findViewById(R.id.SUS_newversioninfo)).getText().toString();
        assertTrue(text, text.contains("1.0") && text.contains("1.1") && text.contains("4.9 KB"));
        assertEquals(screen.getString(R.string.SUS_SETTINGS_NEVERPROMPT),
                ((CheckBox) prompt.findViewById(R.id.usersettings_neverprompt_checkbox)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForResult();
        File file = new File(app.getFilesDir(), "SafeCenter-1.1.apk");
        // The finished file's full path arrives as the extra text, so the screen can install the
        // file itself.
        assertEquals(MsgType.SUSMSG_DOWNLOADCOMPLETE + " " + file.getPath(), results.get(0));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void latestVersionAndNoNetworkAreTold() throws Exception {
        // Code 1 and name 1.0 match the installed build, so the check is expected to end with the
        // latest-version message.
        server.publish(app.getPackageName(), 1, "1.0", "the installed build", "SafeCenter-1.0.apk", new byte[10]);
        SUS.AsyncStartVersionUpdateImmediately(screen);
        waitForResult();
        assertEquals(MsgType.SUSMSG_LATESTVERSION + " " + screen.getString(R.string.SUS_LATESTVERSION), results.get(0));

        results.clear();
        // With no active network the result is read right after the call, without waiting, so the
        // test expects the failure to be reported at once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SUS.AsyncStartVersionUpdateImmediately(screen);
        assertEquals(MsgType.SUSMSG_FAIL_NETWORKUNAVAILABLE + " " + screen.getString(R.string.SUS_NETWORKUNAVAILABLE),
                results.get(0));
    }
}
