/*
 * Tests the app manager's storage overview opened from the home screen. Before the activity runs,
 * a 40960-byte APK is placed under the data directory and both storage roots get fake block
 * counts, so the sizes and usage levels shown are known. The test then checks the intent each
 * entry starts, using next. The bundled-app entry is checked through its confirm dialog and the
 * install intent that follows.
 */
package com.lenovo.safecenter.amg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.lenovo.optimizer.AppMgrApkManagerActivity_new;
import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;
import com.lenovo.safecenter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The home tile opens the storage overview, whose entries open the app manager's screens. */
@RunWith(RobolectricTestRunner.class)
public class AppsManagerMainActivityTest {

    @Test
    public void homeTileOpensTheStorageOverviewWhoseEntriesOpenTheirScreens() throws Exception {
        // The APK sits in the data directory's app folder, where the overview counts it as app
        // size: 40960 bytes, ten 4096-byte blocks.
        File apps = new File(Environment.getDataDirectory(), "app/com.example.notes");
        apps.mkdirs();
        FileOutputStream apk = new FileOutputStream(new File(apps, "base.apk"));
        apk.write(new byte[40960]);
        apk.close();
        // 1000 blocks with 50 free leaves 950 used blocks of 4096 bytes, 3891200 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 50, 50);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted with 150 of 1000 blocks free, so 850 blocks, 3481600 bytes,
        // are in use.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 150, 150);

        ZendeRenMainActivity home = Robolectric.buildActivity(ZendeRenMainActivity.class).setup().get();
        ViewGroup tiles = (ViewGroup) home.findViewById(R.id.home_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            TextView name = (TextView) tiles.getChildAt(i).findViewById(R.id.item_name);
            // The tile is found by its shown name, and the click goes to the tile view that holds
            // that name.
            if (name != null && "应用管理".equals(name.getText().toString())) {
                ((View) name.getParent()).performClick();
            }
        }
        Intent opened = shadowOf(home).getNextStartedActivity();
        AppsManagerMainActivity overview = Robolectric.buildActivity(AppsManagerMainActivity.class, opened).setup().get();
        // 100 ms of looper time lets the size figures posted after setup appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(overview.getString(R.string.app_size_format, Formatter.formatFileSize(overview, 40960)), text(overview, R.id.internal_app_size));
        // Internal data size is used space less app size: 3891200 − 40960 = 3850240 bytes.
        assertEquals(overview.getString(R.string.data_size_format, Formatter.formatFileSize(overview, 950 * 4096 - 40960)), text(overview, R.id.internal_data_size));
        assertEquals(overview.getString(R.string.data_size_format, Formatter.formatFileSize(overview, 850 * 4096)), text(overview, R.id.external_data_size));
        // Internal storage, with 50 free blocks, shows the low indicator; external, with 150 free,
        // shows the middle one.
        assertEquals(R.drawable.usage_level_low, shadowOf(overview.findViewById(R.id.internal_usage_indicator).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.usage_level_middle, shadowOf(overview.findViewById(R.id.external_usage_indicator).getBackground()).getCreatedFromResId());

        assertEquals(AppsUninstallActivity.class.getName(), next(overview, R.id.uninstall_layout).getComponent().getClassName());
        assertEquals(AppsMoveActivity.class.getName(), next(overview, R.id.move_layout).getComponent().getClassName());
        assertEquals(AppsFreezeActivity.class.getName(), next(overview, R.id.freeze_layout).getComponent().getClassName());
        Intent apkManager = next(overview, R.id.apk_layout);
        assertEquals(AppMgrApkManagerActivity_new.class.getName(), apkManager.getComponent().getClassName());
        // firstTab defaults to 0 here, so the value 1 must come from the click.
        assertEquals(1, apkManager.getIntExtra("firstTab", 0));

        overview.findViewById(R.id.anyshare_layout).performClick();
        // The entry first asks for confirmation, and its positive button starts the install
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Intent install = shadowOf(overview).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File bundled = new File(Uri.parse(install.getDataString()).getPath());
        // The intent's file is parsed as a real package archive, whose package name must match the
        // bundled one.
        assertEquals("com.lenovo.anyshare", overview.getPackageManager().getPackageArchiveInfo(bundled.getPath(), 0).packageName);
    }

    /**
     * Clicks the entry and returns the intent it started, or null when it started none.
     */
    private static Intent next(AppsManagerMainActivity overview, int entry) {
        overview.findViewById(entry).performClick();
        return shadowOf(overview).getNextStartedActivity();
    }

    private static String text(AppsManagerMainActivity overview, int id) {
        return ((TextView) overview.findViewById(id)).getText().toString();
    }
}
