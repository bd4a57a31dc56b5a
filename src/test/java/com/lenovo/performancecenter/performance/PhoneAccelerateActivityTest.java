/*
 * Runs one-key boost on a rooted fake phone. Phone registers a root host and sets five processes
 * with their PSS, and the screen is opened by class name. The test reads its count and memory
 * gauge, presses start, and advances the looper until the button reads done. It then checks the
 * host's recorded stop calls, the result grid and its summary. A second press of the same button
 * leaves for the main screen, and tearDown removes the root host.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.performance.view.GridViewArea;
import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;
import com.lenovo.safecenter.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import galdevio.services.GaldevioSystemService;

/** One-key boost: the running background apps outside the whitelists are stopped and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.ShadowProcessMemory.class)
public class PhoneAccelerateActivityTest {

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    @Test
    public void boostStopsTheBackgroundAppsAndListsThem() throws Exception {
        // Registered before the screen is built; the stop requests are later read back from this
        // same host's records.
        GaldevioSystemService host = Phone.rootHost();
        Phone.installLauncherApp("com.example.game", "Game", false);
        Phone.installLauncherApp("com.example.news", "News", false);
        Phone.installLauncherApp("com.example.front", "Front", false);
        Phone.install("com.example.sync", "Sync", false);
        // Of these, only Game and News are counted on screen: Front runs in the foreground, 104 is
        // the app's own process, and Sync has no launcher entry.
        Phone.running(101, "com.example.game", 400, 2048,
                102, "com.example.news", 300, 1024,
                103, "com.example.front", 100, 4096, // in the foreground
                104, "com.lenovo.safecenter", 400, 4096, // this app
                105, "com.example.sync", 400, 512); // a background service of an app without launcher entry
        // The home tile opens the screen by its class name.
        Intent open = new Intent().setClassName(Phone.app(), "com.lenovo.performancecenter.performance.PhoneAccelerateActivity");
        final PhoneAccelerateActivity screen = Robolectric.buildActivity(PhoneAccelerateActivity.class, open).setup().get();
        assertEquals("Running apps: 2", ((TextView) screen.findViewById(R.id.apps_count_text)).getText().toString());
        // The gauge shows the share of memory in use, read from the kernel.
        int used = Integer.parseInt(((TextView) screen.findViewById(R.id.txt_progress_value)).getText().toString());
        // The value depends on the machine the test runs on, so only the 0 to 100 range is
        // checked.
        assertTrue(used >= 0 && used <= 100);

        final Button start = (Button) screen.findViewById(R.id.action_button);
        start.performClick();
        // Each pass also moves the looper clock on by 500 ms, so steps posted with a delay get to
        // run before the button text is compared.
        Phone.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return start.getText().toString().equals(screen.getString(R.string.accelerate_done));
        });

        List<String> stopped = Phone.stopped(host);
        Collections.sort(stopped);
        // Sync is stopped even though it is neither counted nor shown; Front and the app's own
        // process are left alone.
        assertEquals(List.of("com.example.game", "com.example.news", "com.example.sync"), stopped);
        GridViewArea area = (GridViewArea) screen.findViewById(R.id.app_grid);
        GridView grid = (GridView) area.findViewById(R.id.grid_apps);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.txt_app_label)).getText().toString());
        }
        Collections.sort(shown);
        // Sorting makes the check ignore grid order; only the stopped launcher apps appear.
        assertEquals(List.of("Game", "News"), shown);
        // The summary totals the shown apps' PSS: 2048 + 1024 = 3072 kB, which is 3 * 1024 * 1024
        // bytes once kB are turned into bytes; Sync's 512 kB is not included.
        assertEquals(screen.getString(R.string.app_summary, 2, Formatter.formatFileSize(screen, 3 * 1024 * 1024)),
                ((TextView) area.findViewById(R.id.txt_app_summary)).getText().toString());

        // "Done" returns to the main screen.
        start.performClick();
        // The second click on the same button, which now reads done, starts the main screen and
        // finishes this one.
        assertEquals(ZendeRenMainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
