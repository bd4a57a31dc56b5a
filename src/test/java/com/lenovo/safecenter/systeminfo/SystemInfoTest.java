/*
 * Opens the system-info tool from the daily tools grid and checks the device rows it lists,
 * against storage sizes and battery values planted beforehand. Storage comes from a registered
 * StatFs entry for the data directory and the battery from a sticky broadcast, so both are in
 * place before the screens read them. The test then switches to the second tab and expects the
 * exam button's confirmation to start the screen test.
 */
package com.lenovo.safecenter.systeminfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.MainTab.DailyToolsActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.systeminfo.ui.activity.ScreenTestActivity;
import com.lenovo.safecenter.systeminfo.ui.activity.SystemExamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** Device information: the tools' system info, the hardware list with the battery. */
@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {

    @Test
    public void systemInfoToolShowsProcessorStorageSystemAndTheBattery() {
        // 1000 total blocks, 400 free and 400 available, at the shadow's block size of 4096 bytes:
        // 4,096,000 bytes is 3.9 MB and 1,638,400 bytes is 1.6 MB, the figures row 1 shows.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("voltage", 4150)
                .putExtra("temperature", 305).putExtra("technology", "Li-ion");
        // The broadcast is sticky, so a receiver registered later still gets it; the temperature
        // of 305 is in tenths of a degree, shown as 30.5.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

        DailyToolsActivity tools = Robolectric.setupActivity(DailyToolsActivity.class);
        GridView grid = (GridView) tools.findViewById(R.id.tools_grid);
        // Builds every tile and clicks the one named system_info.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (tools.getString(R.string.system_info).equals(((TextView) tile.findViewById(R.id.item_name)).getText().toString())) {
                tile.performClick();
            }
        }
        Intent next = shadowOf(tools).getNextStartedActivity();
        assertEquals(SystemExamActivity.class.getName(), next.getComponent().getClassName());
        SystemExamActivity exam = Robolectric.buildActivity(SystemExamActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) exam.findViewById(R.id.info_list);
        // Six rows: processor, storage, system, battery, an unchecked row 4, and kernel.
        assertEquals(6, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains(Runtime.getRuntime().availableProcessors() + " cores"));
        assertFalse(row(list, 0), row(list, 0).contains("CPU: 0")); // each core's "processor : 0" is no name
        assertTrue(row(list, 1), row(list, 1).startsWith("Internal storage: 1.6 MB free of 3.9 MB"));
        assertTrue(row(list, 2).contains(Build.VERSION.RELEASE));
        assertTrue(row(list, 3), row(list, 3).contains("80%") && row(list, 3).contains("30.5") && row(list, 3).contains("Li-ion"));
        assertTrue(row(list, 5).contains("Kernel: "));

        exam.findViewById(R.id.second_tab_layout).performClick();
        assertEquals(View.GONE, exam.findViewById(R.id.first_panel).getVisibility());
        exam.findViewById(R.id.exam_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // The confirmation's positive button is expected to start ScreenTestActivity.
        assertEquals(ScreenTestActivity.class.getName(), shadowOf(exam).getNextStartedActivity().getComponent().getClassName());
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter and reads its info_text.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.info_text)).getText().toString();
    }
}
