package com.lenovo.safecenter.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.state.ScanState;
import com.lenovo.safecenter.antivirus.views.VirusInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The antivirus screen scans the installed apps and lists the flagged ones with their uninstall button. */
@RunWith(RobolectricTestRunner.class)
public class FullScanTest {
    /** The industry's harmless anti-virus test signature, which the scanner's list flags. */
    static final byte[] EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*"
            .getBytes(StandardCharsets.US_ASCII);

    static void install(String packageName, String label, byte[] certificate) throws IOException {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        Files.write(apk.toPath(), label.getBytes(StandardCharsets.UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.signatures = new Signature[] {new Signature(certificate)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void fullScanShowsTheVirusFoundWhoseRowOpensItsDetailsAndUninstallsIt() throws Exception {
        install("com.example.game", "Game", "game certificate".getBytes(StandardCharsets.US_ASCII));
        install("com.example.bad", "Bad Game", EICAR);

        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.av_scan_button).performClick();
        for (int i = 0; i < 500 && ScanState.scanning; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ScanState.scanning);
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.av_progress)).getProgress());

        ListView list = (ListView) screen.findViewById(R.id.av_result_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bad Game", ((TextView) row.findViewById(R.id.appName)).getText().toString());
        assertEquals("EICAR-Test-File", ((TextView) row.findViewById(R.id.virusName)).getText().toString());
        AntivirusDb.getInstance(screen);
        assertEquals("com.example.bad", AntivirusDb.getVirusApps().get(0).packageName);

        list.performItemClick(row, 0, 0);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(VirusInfo.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.bad", details.getStringExtra("pkgname"));

        row.findViewById(R.id.uninstallButton).performClick();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bad", uninstall.getDataString());
        shadowOf(screen.getPackageManager()).removePackage("com.example.bad");
        InstallScanTest.deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, uninstall.getData()));
        assertTrue(AntivirusDb.getVirusApps().isEmpty());
    }
}
