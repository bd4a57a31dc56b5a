/*
 * Exercises FloatWindowActivity's quick panel under Robolectric, with Phone's process-memory
 * shadow installed for every test through @Config. Each test seeds launcher apps and running
 * processes through Phone and opens the activity with open(). open() keeps the controller, so
 * tearDown can pause, stop and destroy the activity and then call Phone.reset, leaving nothing for
 * the next test. The tests cover the memory and app summary with one-key accelerate, the switch
 * panel's setting changes and shortcut launches, and stopping one process from the process grid.
 */
package com.lenovo.desktoptoast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.performancecenter.performance.Phone;
import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.net.ui.TrafficMainUi;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import galdevio.services.GaldevioSystemService;

/** The float window's quick panel: memory and apps with one-key accelerate, the quick switches and the running-process panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.ShadowProcessMemory.class)
public class FloatWindowActivityTest {
    /**
     * Set by open(); tearDown uses it without a null check, so every test must call open() before
     * it ends.
     */
    private ActivityController<FloatWindowActivity> controller;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        Phone.reset();
    }

    /**
     * The cast is unchecked: the id must name a TextView under root, or this throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private FloatWindowActivity open() {
        // setup() drives create, start, resume and visible, so the panel's views exist and are
        // laid out before the test looks them up.
        controller = Robolectric.buildActivity(FloatWindowActivity.class).setup();
        return controller.get();
    }

    @Test
    public void quickPanelShowsTheAppsAndAcceleratesThem() throws Exception {
        // The returned host is what Phone.stopped later reads, to tell which packages the panel
        // stopped.
        GaldevioSystemService host = Phone.rootHost();
        Phone.installLauncherApp("com.example.game", "Game", false);
        Phone.installLauncherApp("com.example.news", "News", false);
        // Two processes, pids 101 and 102, one per launcher app, so the panel's app count should
        // read "2个".
        Phone.running(101, "com.example.game", 400, 2048, 102, "com.example.news", 400, 1024);
        FloatWindowActivity panel = open();
        assertEquals("2个", text(panel.getWindow().getDecorView(), R.id.app_count));
        assertTrue(text(panel.getWindow().getDecorView(), R.id.memory_percent).endsWith("%"));
        assertTrue(text(panel.getWindow().getDecorView(), R.id.traffic_today).startsWith("今日已用:"));

        // Accelerate must stop both running apps; the order they are stopped in is not fixed, so
        // the list is sorted before it is compared.
        panel.findViewById(R.id.accelerate_button).performClick();
        List<String> stopped = Phone.stopped(host);
        Collections.sort(stopped);
        assertEquals(List.of("com.example.game", "com.example.news"), stopped);
        // Advancing the main looper by one second lets the panel's delayed steps run, after which
        // the button must be visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.accelerate_button).getVisibility());

        // getNextStartedActivity consumes each start it returns, so the intent read after the
        // traffic click is that click's own. It is resolved through the package manager, which
        // matches an intent addressed by action as well as one addressed by component.
        panel.findViewById(R.id.open_main).performClick();
        assertEquals(ZendeRenMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        panel.findViewById(R.id.traffic_layout).performClick();
        Intent traffic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrafficMainUi.class.getName(),
                panel.getPackageManager().resolveActivity(traffic, 0).activityInfo.name);
    }

    @Test
    public void quickSwitchesChangeThePhoneSettings() {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Known starting values let each switch's next step be checked: the timeout of 30000 ms
        // must become 60000 with the level-3 icon, and brightness 102 must become 153.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 102);
        FloatWindowActivity panel = open();
        // The switches sit in a panel that the more button reveals, so it must be shown before
        // they are clicked.
        panel.findViewById(R.id.more_button).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.switch_panel).getVisibility());

        panel.findViewById(R.id.child_mode_button).performClick();
        panel.findViewById(R.id.guest_mode_button).performClick();
        panel.findViewById(R.id.timeout_button).performClick();
        panel.findViewById(R.id.auto_rotate_button).performClick();
        panel.findViewById(R.id.brightness_button).performClick();
        panel.findViewById(R.id.bluetooth_button).performClick();
        panel.findViewById(R.id.vibrate_button).performClick();
        // The two mode keys are read with a default of 0, so a 1 proves that the switch wrote
        // them.
        assertEquals(1, Settings.System.getInt(resolver, "child_mode_on", 0));
        assertEquals(R.drawable.child_mode_on, shadowOf(((android.widget.ImageView) panel.findViewById(R.id.child_mode_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(1, Settings.System.getInt(resolver, "guest_mode_on", 0));
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(R.drawable.timeout_level_3, shadowOf(((android.widget.ImageView) panel.findViewById(R.id.timeout_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(153, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        // Airplane mode is the system's to change; the tile and the shortcuts open their screens.
        panel.findViewById(R.id.airplane_button).performClick();
        // These starts are read from the activity's shadow, because the activity launched them
        // itself.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(panel).getNextStartedActivity().getAction());
        panel.findViewById(R.id.antispam_button).performClick();
        assertEquals("com.lenovo.safecenter.antispam", shadowOf(panel).getNextStartedActivity().getAction());
        panel.findViewById(R.id.notification_button).performClick();
        assertEquals("com.lenovo.safecenter.notificationintercept.NotificationTabActivity",
                shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void processPanelStopsAProcessAndAddsUpTheFreedMemory() throws Exception {
        GaldevioSystemService host = Phone.rootHost();
        Phone.installLauncherApp("com.example.game", "Game", false);
        Phone.running(101, "com.example.game", 400, 2048);
        final FloatWindowActivity panel = open();
        panel.findViewById(R.id.more_button).performClick();
        final GridView grid = (GridView) panel.findViewById(R.id.process_grid);
        // The grid's adapter is not there as soon as the panel opens, so the test waits for it
        // before building row 0.
        Phone.waitUntil(() -> grid.getAdapter() != null);
        View game = grid.getAdapter().getView(0, null, grid);
        assertEquals("Game", text(game, R.id.process_name));
        // The 2048 given to Phone.running is shown as 2048 * 1024 bytes, so that figure is taken
        // as kilobytes.
        assertEquals(Formatter.formatFileSize(panel, 2048 * 1024), text(game, R.id.process_memory));

        // Clicking the only row stops its package. The cleared text then reports the same amount,
        // and with no process left the empty text shows.
        grid.performItemClick(game, 0, 0);
        assertEquals(List.of("com.example.game"), Phone.stopped(host));
        assertEquals(panel.getString(R.string.float_memory_cleared, Formatter.formatFileSize(panel, 2048 * 1024)),
                text(panel.getWindow().getDecorView(), R.id.cleared_text));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.empty_text).getVisibility());
    }
}
