/*
 * Robolectric tests of the all-junk screen, reached the way a user reaches it. scanAndOpen runs
 * the main screen's scan, clicks its first row and builds AllRubbish from the intent that click
 * started. page switches the pager and finds the shown page by a view id only that page holds. The
 * tests then check the files on disk, the rows left, the toast and the cleaned total kept in
 * shared preferences; the @Before step ensures each test starts without a root service.
 */
package com.lenovo.cleanmanager.allrubbish;

import static com.lenovo.cleanmanager.CleanMainActivityTest.awaitScan;
import static com.lenovo.cleanmanager.CleanMainActivityTest.rowSize;
import static com.lenovo.cleanmanager.CleanMainActivityTest.sdcard;
import static com.lenovo.cleanmanager.CleanMainActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lenovo.cleanmanager.CleanMainActivity;
import com.lenovo.safecenter.R;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The all-junk screen cleans what the scan found: junk-file groups, app caches and leftovers of removed apps. */
@RunWith(RobolectricTestRunner.class)
public class AllRubbishTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void noRootServiceYet() throws Exception {
    // a new process: no root service registered, none bound
    ShadowServiceManager.setServiceAvailability("lenovo", false);
    ReflectionHelpers.setStaticField(Class.forName("galdevio.app.GaldevioServiceBase"), "service", null);
  }

  /**
   * Kept as a field so a test can pause and resume the main screen after cleaning.
   */
  private ActivityController<CleanMainActivity> main;

  /** Scans on the clean main screen, then opens its junk row. */
  private AllRubbish scanAndOpen() throws InterruptedException {
    main = Robolectric.buildActivity(CleanMainActivity.class).setup();
    awaitScan(main.get());
    ((ListView) main.get().findViewById(R.id.list)).performItemClick(null, 0, 0);
    Intent opened = shadowOf(main.get()).getNextStartedActivity();
    assertEquals(AllRubbish.class.getName(), opened.getComponent().getClassName());
    return Robolectric.buildActivity(AllRubbish.class, opened).setup().get();
  }

  /** The page of the pager that holds the view with that id (pages: caches, leftovers, junk files). */
  private static View page(AllRubbish screen, int index, int uniqueId) {
    ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
    // Setting the item without animation creates that page at once. The loop then searches every
    // child because the pager also holds neighbouring pages, whose child order need not match
    // their index.
    pager.setCurrentItem(index, false);
    for (int i = 0; i < pager.getChildCount(); i++) {
      if (pager.getChildAt(i).findViewById(uniqueId) != null) {
        return pager.getChildAt(i);
      }
    }
    throw new AssertionError("page " + index + " not shown");
  }

  /** The page's own clear button (the cache rows hold buttons of the same id). */
  private static View clearButton(View page) {
    ViewGroup content = (ViewGroup) page.findViewById(R.id.content);
    // Only direct children of the content layout are checked, so a clear_button inside a list row
    // is never returned.
    for (int i = 0; i < content.getChildCount(); i++) {
      if (content.getChildAt(i).getId() == R.id.clear_button) {
        return content.getChildAt(i);
      }
    }
    throw new AssertionError("no clear button");
  }

  private static void await(File gone) throws InterruptedException {
    // Waits up to 300 rounds of 10 ms until the file is gone and a toast has appeared, whichever
    // comes later. Unlike awaitScan it doesn't assert, so a timeout shows up in the test's own
    // asserts.
    for (int i = 0; i < 300 && (gone.exists() || ShadowToast.getLatestToast() == null); i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
  }

  private long cleanedTotal() {
    // -1 is the default, so a test reads -1 when nothing was recorded.
    return app.getSharedPreferences("Delete_Rubbish_Size", 0).getLong("rubbish_size", -1);
  }

  @Test
  public void cleansTheChosenJunkFileGroups() throws Exception {
    File sd = sdcard();
    write(new File(sd, "keep.txt"), 10);
    File temp = write(new File(sd, "a.tmp"), 100);
    File log = write(new File(sd, "b.log"), 200);
    File thumbs = write(new File(sd, "DCIM/.thumbnails/1.jpg"), 300).getParentFile();
    // The expected total is the 100-byte temp file, the 300-byte thumbnail and the folder's own
    // File.length. The log's 200 bytes are excluded because its group is unchecked below, and
    // keep.txt is not junk.
    long cleaned = 100 + 300 + thumbs.length(); // the thumbnail folder goes with its entries
    AllRubbish screen = scanAndOpen();

    View junk = page(screen, 2, R.id.cleaning_layout);
    ListView groups = (ListView) junk.findViewById(R.id.list);
    // Position 2 is the log group; the click toggles it off.
    groups.performItemClick(null, 2, 2); // the log group is left out
    junk.findViewById(R.id.clear_button).performClick();
    await(temp);

    assertFalse(temp.exists() || thumbs.exists());
    assertTrue(log.exists());
    assertEquals(cleaned, cleanedTotal());
    assertEquals(screen.getString(R.string.cleaned_summary, 3) + Formatter.formatFileSize(app, cleaned),
        ShadowToast.getTextOfLatestToast());
    // back on the main screen the junk row has lost what was cleaned
    main.pause().resume();
    // Only the log's 200 bytes remain in the junk row.
    assertEquals(Formatter.formatFileSize(app, 200), rowSize(main.get(), 0));
  }

  @Test
  public void keepsAUserFolderWhoseNameMerelyContainsLog() throws Exception {
    File sd = sdcard();
    // The logbook folder only contains "log" as part of its name and must survive. Only the folder
    // named exactly log goes, so the total is its 200-byte file plus the folder's length.
    File diary = write(new File(sd, "logbook/diary.txt"), 500);
    File logs = write(new File(sd, "log/app.txt"), 200).getParentFile();
    long cleaned = 200 + logs.length(); // the log folder goes with its entries
    AllRubbish screen = scanAndOpen();

    View junk = page(screen, 2, R.id.cleaning_layout);
    junk.findViewById(R.id.clear_button).performClick();
    await(logs);

    assertEquals(cleaned, cleanedTotal());
    assertFalse(logs.exists());
    assertTrue(diary.exists());
  }

  @Test
  public void clearsAppCachesThroughTheRootServiceOrOpensTheAppsSettings() throws Exception {
    // This app's cache gets a real 3000-byte file so that clearing can be checked on disk; the two
    // other packages only report cache sizes of 2000 each.
    File cached = write(new File(app.getCacheDir(), "thumbs.bin"), 3000);
    PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
    PackageStats stats = new PackageStats(app.getPackageName());
    stats.cacheSize = cached.length();
    shadowOf(app.getPackageManager()).addPackage(self, stats);
    for (String other : new String[] {"com.tencent.mm", "org.telegram.messenger"}) {
      PackageInfo info = new PackageInfo();
      info.packageName = other;
      PackageStats otherStats = new PackageStats(other);
      otherStats.cacheSize = 2000;
      shadowOf(app.getPackageManager()).addPackage(info, otherStats);
    }

    // without root each row opens the app's settings page
    AllRubbish screen = scanAndOpen();
    View cachePage = page(screen, 0, R.id.cache_empty);
    ListView list = (ListView) cachePage.findViewById(R.id.list);
    // getView builds a row straight from the adapter, so no layout pass is needed before the
    // click.
    View row = list.getAdapter().getView(0, null, list);
    row.findViewById(R.id.clear_button).performClick();
    Intent settings = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    // Row 0 is this app, so the settings intent targets its own package URI.
    assertEquals("package:" + app.getPackageName(), settings.getDataString());
    // or all at once, through the package manager's free-storage call
    clearButton(cachePage).performClick();
    // The visible empty view shows that the page has no cache rows left after the free-storage
    // call.
    assertEquals(View.VISIBLE, cachePage.findViewById(R.id.cache_empty).getVisibility());

    // with root the checked caches are cleared at once; the other apps' caches are out of reach here
    ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class, new GaldevioSystemService(app));
    ShadowServiceManager.setServiceAvailability("lenovo", true);
    screen = scanAndOpen();
    View caches = page(screen, 0, R.id.cache_empty);
    clearButton(caches).performClick();
    ShadowLooper.idleMainLooper();

    assertFalse(cached.exists());
    // Only this app's cache can be removed in the test process, so the two other packages stay
    // listed and the total is its 3000 bytes.
    assertEquals(2, ((ListView) caches.findViewById(R.id.list)).getCount());
    assertEquals(3000, cleanedTotal());
  }

  @Test
  public void deletesTheLeftoversOfRemovedAppsThatAreChecked() throws Exception {
    File sd = sdcard();
    File telegram = new File(sd, "Telegram");
    File whatsApp = new File(sd, "WhatsApp");
    write(new File(telegram, "book.dat"), 300);
    write(new File(whatsApp, "pic.dat"), 500);
    AllRubbish screen = scanAndOpen();

    View leftovers = page(screen, 1, R.id.remnant_empty);
    ListView list = (ListView) leftovers.findViewById(R.id.list);
    assertEquals(2, list.getCount());
    leftovers.findViewById(R.id.select_all).performClick(); // all were checked: now none is
    list.performItemClick(null, 0, 0);
    // The test doesn't fix the list order, so the first row's label decides which folder should go
    // and which should stay. For example, if row 0 is the 300-byte folder, the total is 300.
    boolean telegramFirst = "Telegram".equals(screen.lostFileAdapter.getItemAt(0).getLabel());
    File chosen = telegramFirst ? telegram : whatsApp;
    leftovers.findViewById(R.id.clear_button).performClick();
    await(chosen);

    assertFalse(chosen.exists());
    assertTrue((telegramFirst ? whatsApp : telegram).exists());
    assertEquals(telegramFirst ? 300 : 500, cleanedTotal());
    // One row remains: the leftover that stayed unchecked.
    assertEquals(1, list.getCount());
  }
}
