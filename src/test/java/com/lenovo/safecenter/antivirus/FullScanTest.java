/*
 * Tests a full scan started from the antivirus main screen. install() puts an app into
 * Robolectric's package manager, with a real APK file at its sourceDir and a signature built from
 * the given bytes; InstallScanTest and AntivirusSettingTest use it as well. The test starts the
 * scan, then alternates short sleeps with main-looper idles until ScanState.scanning clears, and
 * checks the progress bar, the status text and the database's virus list.
 */
package com.lenovo.safecenter.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.state.ScanState;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The antivirus screen scans the installed apps; the scanner stops at its licence check. */
@RunWith(RobolectricTestRunner.class)
public class FullScanTest {
    /** The industry's harmless anti-virus test signature, which the scanner's list flags. */
    static final byte[] EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*"
            .getBytes(StandardCharsets.US_ASCII);

    /**
     * The APK's content is just the label's bytes; what matters is that sourceDir points at an
     * existing file for the scanner to open.
     */
    static void install(String packageName, String label, byte[] certificate) throws IOException {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        Files.write(apk.toPath(), label.getBytes(StandardCharsets.UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        // The certificate bytes become the package's only signature, which is what the scanner's
        // signature list compares.
        info.signatures = new Signature[] {new Signature(certificate)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The scanner's licence check answers expired (no licence is held): it scans nothing, so the
     * app its signature list would flag passes, and the screen reports no virus.
     */
    @Test
    public void fullScanReachesTheLicenceCheckAndReportsNoVirus() throws Exception {
        install("com.example.bad", "Bad Game", EICAR);

        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.av_scan_button).performClick();
        // The loop polls at most 500 times at 10 ms each, so it waits about five seconds. The
        // sleep lets the scan's background thread run, and idling delivers the updates it posted
        // to the main thread.
        for (int i = 0; i < 500 && ScanState.scanning; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ScanState.scanning);
        // The bar reaches 100 even though the licence check stopped the scan before it examined
        // any app.
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.av_progress)).getProgress());
        assertEquals(screen.getString(R.string.virus_none),
                ((TextView) screen.findViewById(R.id.av_status_text)).getText().toString());
        // getInstance is called before the static query, so getVirusApps reads from this
        // application's database.
        AntivirusDb.getInstance(screen);
        assertTrue(AntivirusDb.getVirusApps().isEmpty());
    }
}
