/*
 * Exercises the task manager on a rooted fake phone. Three running launcher apps, one of them a
 * system app, are loaded on a worker thread into a two-group list. The test checks its rows,
 * header counts and the summary of process count and total memory. A tap on the system row opens a
 * confirmation dialog whose positive button stops that package through the root host. The
 * stop-selected button then stops the remaining user apps and shows the empty layout. Stops are
 * read back from the host's records, which accumulate across both steps.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.assertEquals;

import android.text.format.Formatter;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import galdevio.services.GaldevioSystemService;

/** Task manager: running apps by user and system with their memory; one stopped after confirming, then the rest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.ShadowProcessMemory.class)
public class TaskManagerActivityTest {

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void stopsOneAppAfterConfirmingThenTheSelected() throws Exception {
        GaldevioSystemService host = Phone.rootHost();
        Phone.installLauncherApp("com.example.game", "Game", false);
        Phone.installLauncherApp("com.example.news", "News", false);
        Phone.installLauncherApp("com.example.browser", "Browser", true);
        Phone.running(101, "com.example.game", 400, 2048,
                102, "com.example.news", 400, 1024,
                103, "com.example.browser", 400, 512);
        final TaskManagerActivity screen = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.task_list_view);
        // The list loads off the main thread; the adapter is read only once the loading view is
        // hidden.
        Phone.waitUntil(() -> screen.findViewById(R.id.loading_view).getVisibility() == View.GONE);

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Here user apps form group 0 and system apps group 1, the reverse of the whitelist
        // screen's order.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("My apps （2）", text(adapter.getGroupView(0, true, null, list), android.R.id.title));
        assertEquals("System apps （1）", text(adapter.getGroupView(1, true, null, list), android.R.id.title));
        View browser = adapter.getChildView(1, 0, true, null, list);
        assertEquals("Browser", text(browser, R.id.task_manager_item_name));
        // PSS figures are in kB, so Browser's 512 kB is formatted as 512 * 1024 bytes.
        assertEquals(Formatter.formatFileSize(screen, 512 * 1024), text(browser, R.id.task_manager_item_size));
        // The summary counts all three processes and sums their PSS: 2048 + 1024 + 512 = 3584 kB.
        assertEquals(screen.getString(R.string.task_manager_progress_info, 3, Formatter.formatFileSize(screen, 3584 * 1024)),
                ((TextView) screen.findViewById(R.id.summary_label)).getText().toString());

        // A tap on the system app asks first, then stops it.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        // The flat position of child 0 in group 1 makes the list dispatch a child click; 0 is
        // passed as the id.
        list.performItemClick(browser, flat, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // The package shows up as stopped only after the dialog's positive button is clicked, so
        // the confirmation step ran.
        assertEquals(List.of("com.example.browser"), Phone.stopped(host));
        // Stopping the only system app empties group 1, and the empty group is dropped, leaving
        // one group.
        assertEquals(1, adapter.getGroupCount());
        // The summary loses Browser: two processes and 2048 + 1024 = 3072 kB.
        assertEquals(screen.getString(R.string.task_manager_progress_info, 2, Formatter.formatFileSize(screen, 3072 * 1024)),
                ((TextView) screen.findViewById(R.id.summary_label)).getText().toString());

        // "Stop selected" stops the user apps, all selected at first.
        screen.findViewById(R.id.task_manager_button).performClick();
        List<String> stopped = Phone.stopped(host);
        Collections.sort(stopped);
        // Records accumulate, so Browser from the earlier step stays next to Game and News;
        // sorting makes the check ignore stop order.
        assertEquals(List.of("com.example.browser", "com.example.game", "com.example.news"), new ArrayList<String>(stopped));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lock_features_empty_layout).getVisibility());
    }
}
