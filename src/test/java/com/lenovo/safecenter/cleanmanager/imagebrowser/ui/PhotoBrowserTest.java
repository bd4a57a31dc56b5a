/*
 * Tests the photo part of the clean manager. photo() writes a file and adds its MediaStore row,
 * with a bucket id and name, to a FakeMediaStore; rows() counts what remains in the store. The
 * test awaits CleanMainActivity's scan, opens the photo groups, deletes one selected photo from a
 * group's grid, passes the grid's result back to the browser by hand, and then deletes the other
 * photo from full-screen view. follow() turns each started intent into the next activity after
 * checking its class.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import static com.lenovo.cleanmanager.CleanMainActivityTest.awaitScan;
import static com.lenovo.cleanmanager.CleanMainActivityTest.sdcard;
import static com.lenovo.cleanmanager.CleanMainActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.cleanmanager.CleanMainActivity;
import com.lenovo.cleanmanager.FakeMediaStore;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.cleanmanager.expand.SizeFormatter;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The photo groups that the scan found: browse, select and delete photos, or delete one full screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBrowserTest {
  /**
   * Assigned in the test by FakeMediaStore.install; photo() and rows() both use it.
   */
  private FakeMediaStore media;

  private File photo(String folder, int bucket, String name, int size) throws Exception {
    // Photos are written under "photos" beside the sdcard directory, in a subfolder named after
    // the group.
    File file = write(new File(sdcard().getParentFile(), "photos/" + folder + "/" + name), size);
    ContentValues row = new ContentValues();
    row.put("_data", file.getPath());
    row.put("_size", size);
    row.put("title", name);
    // The bucket id and name decide the grouping: a and b share bucket 1, and c is alone in bucket
    // 2.
    row.put("bucket_id", bucket);
    row.put("bucket_display_name", folder);
    media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    return file;
  }

  private int rows() {
    Cursor cursor = media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
    int count = cursor.getCount();
    cursor.close();
    return count;
  }

  private static <T extends Activity> T follow(Activity from, Class<T> type) {
    // The next started intent is taken off the queue and checked for the expected class before the
    // activity is built from it, so the extras it carries reach the new screen.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  @Test
  public void browsesPhotoGroupsAndDeletesSelectedPhotosOrTheOneShownFullScreen() throws Exception {
    // The sdcard directory is set up before the fake store and the photo files that use paths
    // beside it.
    sdcard();
    media = FakeMediaStore.install();
    File a = photo("Pictures", 1, "a.jpg", 1000);
    File b = photo("Pictures", 1, "b.jpg", 2000);
    photo("Shots", 2, "c.jpg", 500);
    CleanMainActivity main = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
    awaitScan(main);

    main.findViewById(R.id.photo_entry).performClick();
    ImageBrowserActivity browser = follow(main, ImageBrowserActivity.class);
    ShadowLooper.idleMainLooper();
    GridView groups = (GridView) browser.findViewById(R.id.photo_group_grid);
    // Two buckets give two groups.
    assertEquals(2, groups.getAdapter().getCount());
    View pictures = groups.getAdapter().getView(0, null, groups);
    // The title shows the group's total size: 1000 + 2000 = 3000 bytes for the first group.
    assertEquals(SizeFormatter.format(3000), ((TextView) pictures.findViewById(R.id.group_title)).getText().toString());

    // select a.jpg in its group and delete it
    groups.performItemClick(null, 0, 0);
    ImageGridViewActivity grid = follow(browser, ImageGridViewActivity.class);
    GridView cells = (GridView) grid.findViewById(R.id.photo_grid);
    // The grid order of the two photos is not fixed, so the cell holding a.jpg is found by its
    // path.
    int first = ((Photo) cells.getAdapter().getItem(0)).getPath().equals(a.getPath()) ? 0 : 1;
    cells.getAdapter().getView(first, null, cells).findViewById(R.id.photo_check).performClick();
    assertEquals("1", ((TextView) grid.findViewById(R.id.selected_count)).getText().toString());
    grid.findViewById(R.id.delete_button).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    // Deletion runs in the background while grid.deleting is true, so the loop polls it up to 200
    // times at about 10 ms each.
    for (int i = 0; i < 200 && grid.deleting; i++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    assertFalse(a.exists());
    // Deleting removed one of three store rows, leaving 2.
    assertEquals(2, rows());
    assertEquals(1, cells.getAdapter().getCount());

    // the group follows: one photo, its size
    grid.onBackPressed();
    // Robolectric does not return the finished grid's result to the browser on its own, so the
    // result intent is passed in through receiveResult.
    shadowOf(browser).receiveResult(new Intent(browser, ImageGridViewActivity.class), Activity.RESULT_OK,
        shadowOf(grid).getResultIntent());
    pictures = groups.getAdapter().getView(0, null, groups);
    // The group now holds only b.jpg, so its title shows 2000 bytes.
    assertEquals(SizeFormatter.format(2000), ((TextView) pictures.findViewById(R.id.group_title)).getText().toString());

    // full screen: delete the photo shown
    groups.performItemClick(null, 0, 0);
    grid = follow(browser, ImageGridViewActivity.class);
    cells = (GridView) grid.findViewById(R.id.photo_grid);
    cells.getAdapter().getView(0, null, cells).findViewById(R.id.photo_image).performClick();
    GalleryFileActivity gallery = follow(grid, GalleryFileActivity.class);
    // Deleting in full-screen view removes the shown photo without a confirmation dialog and sets
    // the gallery's result.
    gallery.findViewById(R.id.gallery_delete).performClick();
    assertFalse(b.exists());
    assertEquals(1, rows());
    Intent result = shadowOf(gallery).getResultIntent();
    // The result carries "isdelete" as true and an empty "photolist", because the group's only
    // photo is gone.
    assertTrue(result.getBooleanExtra("isdelete", false));
    assertTrue(result.<Photo>getParcelableArrayListExtra("photolist").isEmpty());
  }
}
