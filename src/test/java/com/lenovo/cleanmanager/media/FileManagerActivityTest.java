/*
 * Robolectric tests, in native graphics mode, of the media screen's audio and video pages. setUp
 * installs FakeMediaStore, sets a stub thumbnail bitmap and inserts five rows through the content
 * resolver, each backed by a file on disk of the same size. A test reads the rows the adapters
 * build, clicks to open or check items, confirms deletion in the dialog, then checks the disk, the
 * store and the list.
 */
package com.lenovo.cleanmanager.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.cleanmanager.FakeMediaStore;
import com.lenovo.safecenter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

/** Audio and video pages: the media store's files, largest first, opened, selected and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileManagerActivityTest {
    /**
     * The generic files collection; a file listed only here, like the .flv clip, still reaches the
     * video page.
     */
    private static final Uri FILES = Uri.parse("content://media/external/file");

    private File dir;

    @Before
    public void setUp() throws Exception {
        FakeMediaStore.install();
        // A 40 by 30 red bitmap, so the thumbnail check can recognise it by its width and a
        // pixel's colour.
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888); // what the platform makes of a video
        thumbnail.eraseColor(Color.RED);
        ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
        dir = Environment.getExternalStorageDirectory();
        // Sizes 1000, 3000 and 2000 are inserted in neither size nor title order, so a
        // largest-first listing must come from the screen itself.
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/small.mp3", 1000, "Small", 0);
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/large.mp3", 3000, "Large", 0);
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/middle.mp3", 2000, "Middle", 0);
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/trip.mp4", 4000, "Trip", 125000);
        add(FILES, "Movies/clip.flv", 2500, "Clip", 0);
    }

    private void add(Uri collection, String name, int size, String title, long duration) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // Writes size zero bytes so the file's length on disk matches the _size its row reports.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("_size", size);
        row.put("title", title);
        row.put("artist", "Band");
        row.put("duration", duration);
        // The resolver routes the insert to FakeMediaStore, which picks the table from the
        // collection URI.
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, row);
    }

    private static int rows(Uri collection) {
        // A null projection and selection count every row of the collection's table.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(collection, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms (about five seconds), idling the main looper so results
        // posted to it are delivered; the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Clicks the positive button of the latest dialog, then idles the looper so the work it
        // posts to the main thread runs.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void audioFilesAreListedLargestFirstOpenedAndDeleted() {
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.media_page_list);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is the 3000-byte file and row 2 the 1000-byte one, which shows descending size
        // order.
        assertEquals("Large", text(list.getAdapter().getView(0, null, list), R.id.audio_item_title));
        assertEquals("Small", text(list.getAdapter().getView(2, null, list), R.id.audio_item_title));
        // The bottom bar sums the three audio sizes: 1000 + 3000 + 2000 = 6000 bytes.
        assertEquals("Audio: " + Formatter.formatFileSize(activity, 6000),
                text(activity.findViewById(R.id.media_page_common_content).getRootView(), R.id.bottom_bar_left_text));

        // Position 1 is the 2000-byte middle file, so the view intent carries its path and the
        // audio/mpeg type.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/mpeg", open.getType());
        assertEquals(new File(dir, "Music/middle.mp3").getPath(), open.getData().getPath());

        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.audio_item_checkbox)).performClick();
        ((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.audio_item_checkbox)).performClick();
        // Rows 0 and 2 are checked, 3000 + 1000 = 4000 bytes, which the toast reports as freed;
        // only the middle file stays in the store and the list.
        activity.findViewById(R.id.media_page_clean).performClick();
        confirm();

        assertEquals("Deleted 2 files, " + Formatter.formatFileSize(activity, 4000) + " freed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "Music/large.mp3").exists());
        assertFalse(new File(dir, "Music/small.mp3").exists());
        assertEquals(1, rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void videosWithTheExtraTypesShowThumbnailsOpenAndAreDeleted() throws Exception {
        FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.video_list);
        // The video page loads in the background, so the test waits until its loading view is
        // gone.
        waitUntil(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(2, list.getAdapter().getCount());
        // Exact measure specs and a layout pass are needed before getChildAt returns row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View first = list.getChildAt(0);
        assertEquals("Trip", text(first, R.id.item_name));
        // A duration of 125000 ms is 125 s, shown as two minutes and five seconds.
        assertEquals("2'5\"", text(first, R.id.item_duration));
        assertEquals("Clip", text(list.getChildAt(1), R.id.item_name));
        ImageView thumbnail = (ImageView) first.findViewById(R.id.item_thumbnail);
        // The thumbnail is polled for rather than read at once, and is accepted only when its
        // width matches the 40-pixel stub.
        waitUntil(() -> {
            Drawable d = thumbnail.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
        });
        assertEquals(Color.RED, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(5, 5));

        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The .flv clip still opens with the video/mp4 type.
        assertEquals("video/mp4", open.getType());
        assertEquals(new File(dir, "Movies/clip.flv").getPath(), open.getData().getPath());

        ((CheckBox) first.findViewById(R.id.item_checkbox)).performClick();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.item_checkbox)).performClick();
        activity.findViewById(R.id.delete_button).performClick();
        confirm();

        assertFalse(new File(dir, "Movies/trip.mp4").exists());
        assertFalse(new File(dir, "Movies/clip.flv").exists());
        // The video collection and the generic files table both end up empty, so each deleted row
        // is removed from whichever collection listed it.
        assertEquals(0, rows(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertEquals(0, rows(FILES));
        // With no rows left, the page shows its empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}
