/*
 * Tests that LogActivity groups log rows under one header per day and that its clear button
 * empties both the list and the database. Three rows are inserted across two days through
 * AntivirusDb, whose timestamps are passed as millisecond strings with an event icon, and the test
 * then reads the adapter's views for the newest header and the newest entry.
 */
package com.lenovo.safecenter.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antivirus.db.AntivirusDb;
import com.lenovo.safecenter.antivirus.views.LogActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The scan log lists its entries under a header for each day, and clears them. */
@RunWith(RobolectricTestRunner.class)
public class VirusLogTest {

    @Test
    public void logShowsDayHeadersAndItsClearButtonEmptiesIt() {
        // getInstance binds the database to this application before the static clear and insert
        // calls use it.
        AntivirusDb.getInstance(RuntimeEnvironment.getApplication());
        AntivirusDb.clearVirusLogs();
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5, 9, 30);
        // Each row's time is its epoch milliseconds passed as a string; the last argument is the
        // event icon, with "1" for the virus row and "0" for the safe ones.
        AntivirusDb.insertVirusLog("Game is safe", String.valueOf(day.getTimeInMillis()), "0");
        day.set(2024, Calendar.MARCH, 6, 10, 15);
        AntivirusDb.insertVirusLog("Bad Game is a virus", String.valueOf(day.getTimeInMillis()), "1");
        // This row is 60000 ms, one minute, after the previous one, so it is the newest entry and
        // shows as 10:16.
        AntivirusDb.insertVirusLog("Note is safe", String.valueOf(day.getTimeInMillis() + 60000), "0");

        LogActivity screen = Robolectric.buildActivity(LogActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.log_list);
        // Three rows over two days give two headers plus three entries, so the adapter holds 5
        // items.
        assertEquals(5, list.getAdapter().getCount());
        // The newest day comes first, so position 0 is the second day's header and position 1 is
        // that day's latest row.
        View header = list.getAdapter().getView(0, null, list);
        // The header uses the pattern yyyy.M.dd: the month without padding and the day padded to
        // two digits.
        assertEquals(new SimpleDateFormat("yyyy.M.dd").format(day.getTime()),
                ((TextView) header.findViewById(R.id.log_date_header)).getText().toString());
        View entry = list.getAdapter().getView(1, null, list);
        assertEquals("Note is safe", ((TextView) entry.findViewById(R.id.log_content_text)).getText().toString());
        assertEquals("10:16", ((TextView) entry.findViewById(R.id.log_time_text)).getText().toString());

        screen.findViewById(R.id.clear_log_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Clearing finishes through a task posted to the main looper, so it is idled before the
        // adapter count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(AntivirusDb.getVirusLogs().isEmpty());
    }
}
