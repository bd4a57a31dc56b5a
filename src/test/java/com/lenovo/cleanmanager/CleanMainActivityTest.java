/*
 * Robolectric tests of the clean main screen; the class also provides the static helpers that
 * AllRubbishTest imports. Each test lays out files on the external volume, rows in FakeMediaStore
 * and packages with cache sizes in the shadow PackageManager. It then builds the activity, waits
 * for the scan and reads the formatted sizes from the list rows or from the memory screen that was
 * opened.
 */
package com.lenovo.cleanmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import zenderen.modulelibs.diskmgr.scan.FileUtils2;
import zenderen.modulelibs.resources.StorageVolume2;

/** The clean main screen scans storage, the media store and the installed apps and shows the size per kind. */
@RunWith(RobolectricTestRunner.class)
public class CleanMainActivityTest {

  /**
   * Writes size zero bytes after creating the parent folders, and returns the file so the call can
   * be nested into paths and media rows.
   */
  public static File write(File file, int size) throws IOException {
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    out.write(new byte[size]);
    out.close();
    return file;
  }

  /** The external volume as the program sees it (one for the whole test run), emptied. */
  public static File sdcard() {
    File dir = StorageVolume2.StorageType.EXTERNAL_STORAGE.getDir();
    FileUtils2.deleteRecursively(dir);
    dir.mkdirs();
    return dir;
  }

  public static void awaitScan(CleanMainActivity main) throws InterruptedException {
    // Polls up to 400 rounds of 10 ms (about four seconds), idling the main looper each round so
    // events the scan posted reach the activity; the assert then fails if the scan never finished.
    for (int i = 0; i < 400 && main.state != CleanMainActivity.STATE_SCANNED; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(CleanMainActivity.STATE_SCANNED, main.state);
  }

  public static String rowSize(CleanMainActivity main, int row) {
    ListView list = (ListView) main.findViewById(R.id.list);
    // The list is measured and laid out at 480 by 800 because getChildAt returns only rows that
    // were laid out.
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    return ((TextView) list.getChildAt(row).findViewById(R.id.item_size)).getText().toString();
  }

  @Test
  public void scanShowsTheJunkSizeOfEachKind() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    File sd = sdcard();
    write(new File(sd, "a.tmp"), 100);
    write(new File(sd, "b.log"), 200);
    write(new File(sd, "Telegram/cache4.db"), 300); // left by Telegram (org.telegram.messenger), not installed
    FakeMediaStore media = FakeMediaStore.install();
    media.add(MediaStore.Files.getContentUri("external"), write(new File(sd, "Download/game.apk"), 400).getPath(), 400);
    media.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, write(new File(sd, "Music/song.mp3"), 5000).getPath(), 5000);
    PackageInfo game = new PackageInfo();
    game.packageName = "com.example.game";
    PackageStats stats = new PackageStats("com.example.game");
    stats.cacheSize = 1000;
    shadowOf(app.getPackageManager()).addPackage(game, stats);

    CleanMainActivity main = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
    awaitScan(main);

    // Row 0 adds the temp, log and leftover files to the app cache: 100 + 200 + 300 + 1000 = 1600
    // bytes. Row 1 is the 400-byte APK and row 2 the 5000-byte audio file, both also listed in the
    // media store.
    assertEquals(Formatter.formatFileSize(app, 100 + 200 + 300 + 1000), rowSize(main, 0));
    assertEquals(Formatter.formatFileSize(app, 400), rowSize(main, 1));
    assertEquals(Formatter.formatFileSize(app, 5000), rowSize(main, 2));
  }

  @Test
  public void memoryEntryShowsTheFreeAndTotalSizeOfTheDataAndExternalVolumes() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // registerStats takes total, free and available block counts. The expected text below
    // multiplies them by ShadowStatFs.BLOCK_SIZE; for example, the data volume shows 250 free of
    // 1000 blocks.
    ShadowStatFs.registerStats(StorageVolume2.StorageType.DATA_STORAGE.getDir(), 1000, 250, 250);
    ShadowStatFs.registerStats(sdcard(), 2000, 500, 500);
    // the card was mounted when the program started (StorageVolume2 reads that state once)
    ReflectionHelpers.setField(StorageVolume2.StorageType.EXTERNAL_STORAGE, "mounted", true);
    CleanMainActivity main = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
    awaitScan(main);

    main.findViewById(R.id.memory_entry).performClick();
    // The memory entry starts MemoryInfo by intent, and Robolectric doesn't launch it, so the test
    // builds it from the captured intent.
    Intent opened = shadowOf(main).getNextStartedActivity();
    MemoryInfo info = Robolectric.buildActivity(MemoryInfo.class, opened).setup().get();

    long block = ShadowStatFs.BLOCK_SIZE;
    assertEquals(app.getString(R.string.storage_usage_format, Formatter.formatFileSize(app, 250 * block),
        Formatter.formatFileSize(app, 1000 * block)), ((TextView) info.findViewById(R.id.memory_info_text)).getText().toString());
    assertEquals(app.getString(R.string.storage_usage_format, Formatter.formatFileSize(app, 500 * block),
        Formatter.formatFileSize(app, 2000 * block)), ((TextView) info.findViewById(R.id.storage_info_text)).getText().toString());
  }
}
