/*
 * Tests that the antivirus settings switches take effect where they are read. The install-time
 * scan service and the package receiver both consult the switches, so after each switch is turned
 * off and confirmed, the test drives the scan or the broadcast through InstallScanTest's helpers
 * and checks what no longer happens. icon() reads the switch state from the drawable resource its
 * ImageView was created from.
 */
package com.lenovo.safecenter.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.support.InstallJudgeService;
import com.lenovo.safecenter.antivirus.views.AntiVirusSetting;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings' switches turn off the install-time scan and its notification, where those read them. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusSettingTest {

    /**
     * The switch state is read from the resource id the drawable was inflated from, so it compares
     * directly with R.drawable.switch_on and switch_off.
     */
    private static int icon(AntiVirusSetting screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void confirm() {
        // Clicks the positive button of the most recent dialog; the realtime and scan switches ask
        // for confirmation before changing.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
    }

    @Test
    public void switchesOffStopTheInstallScanAndItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getInstance must run before the static log calls, because they use the database bound to
        // the context given here.
        AntivirusDb.getInstance(app);
        AntivirusDb.clearVirusLogs();
        FullScanTest.install("com.example.note", "Note", "note certificate".getBytes(StandardCharsets.US_ASCII));
        AntiVirusSetting screen = Robolectric.buildActivity(AntiVirusSetting.class).setup().get();
        assertEquals(R.drawable.switch_on, icon(screen, R.id.realtime_switch));

        screen.findViewById(R.id.realtime_switch).performClick();
        confirm();
        assertEquals(R.drawable.switch_off, icon(screen, R.id.realtime_switch));
        // With realtime off, the scan service still runs on a start intent that names the package
        // in the "pkgname" extra.
        InstallScanTest.scan(new Intent(app, InstallJudgeService.class).putExtra("pkgname", "com.example.note"));
        assertEquals(2, AntivirusDb.getVirusLogs().size()); // the day's header and the row
        // The scan result is still logged, but no notification is posted under id 272.
        assertNull(shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(272));

        screen.findViewById(R.id.scan_switch).performClick();
        confirm();
        assertEquals(R.drawable.switch_off, icon(screen, R.id.scan_switch));
        InstallScanTest.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.note")));
        // With the install scan off, the package receiver starts no service for an added package.
        assertNull(shadowOf(app).getNextStartedService());

        // The cloud switch changes at once, without a confirmation dialog.
        screen.findViewById(R.id.cloud_switch).performClick();
        assertEquals(R.drawable.switch_off, icon(screen, R.id.cloud_switch));
    }
}
