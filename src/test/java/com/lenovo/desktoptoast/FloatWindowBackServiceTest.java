/*
 * Drives FloatWindowBackService, which adds a floating logo and a centre target to the window
 * manager as overlays. Helpers set the foreground task, list the views held by Robolectric's
 * window-manager shadow and send single-point touches. The test makes a registered home activity
 * the top task so the logo shows, then drags the logo to the screen centre to stop the one running
 * app. A tap on the logo opens the panel, and moving another app to the top removes the logo
 * again.
 */
package com.lenovo.desktoptoast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lenovo.performancecenter.performance.Phone;
import com.lenovo.safecenter.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import galdevio.services.GaldevioSystemService;

/** The floating logo: shown over the home screen, dropped in the centre to stop background apps, tapped for the panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.ShadowProcessMemory.class)
public class FloatWindowBackServiceTest {
    /**
     * Set to null once the test destroys the service itself, so tearDown does not destroy it a
     * second time.
     */
    private ServiceController<FloatWindowBackService> service;

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        Phone.reset();
    }

    /**
     * Replaces the whole task list with a single task whose top activity is packageName plus
     * ".Main", so anything asking for the foreground task sees that package.
     */
    private static void topTask(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(List.of(task));
    }

    /**
     * Overlays are added without an activity, so they are found through the views that the window
     * manager's shadow has recorded.
     */
    private static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /**
     * Returns the first overlay of the given type, or null when none of that type has been added.
     */
    private static <T extends View> T overlay(Class<T> type) {
        for (View view : overlays()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each touch gets a fresh single-pointer event whose down time and event time are both
        // now, and the event is recycled after it is dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void logoOverHomeStopsAppsWhenDroppedInTheCentreAndOpensThePanelOnATap() throws Exception {
        GaldevioSystemService host = Phone.rootHost();
        Phone.install("com.example.home", "Home", true);
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
        // A MAIN filter with the HOME and DEFAULT categories makes the activity resolve as the
        // home screen; with it as the top task, the logo is expected to be shown.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home, filter);
        Phone.installLauncherApp("com.example.game", "Game", false);
        Phone.running(101, "com.example.game", 400, 2048);
        topTask("com.example.home");

        // startCommand(0, 1) delivers the start with flags 0 and start id 1.
        service = Robolectric.buildService(FloatWindowBackService.class).create().startCommand(0, 1);
        final MyScollerImage logo = overlay(MyScollerImage.class);
        MyCenterView centre = overlay(MyCenterView.class);
        assertTrue(logo != null && centre != null);

        // Dragged from the edge and dropped in the middle of the screen.
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        float midX = wm.getDefaultDisplay().getWidth() / 2f;
        float midY = wm.getDefaultDisplay().getHeight() / 2f;
        // Down at x 0 near the edge, then a move to the display centre: the centre target must be
        // showing during the drag, and releasing there stops the running game.
        touch(logo, MotionEvent.ACTION_DOWN, 0, 10);
        touch(logo, MotionEvent.ACTION_MOVE, midX, midY);
        assertEquals(View.VISIBLE, centre.getVisibility());
        touch(logo, MotionEvent.ACTION_UP, midX, midY);
        assertEquals(List.of("com.example.game"), Phone.stopped(host));
        // The first second lets the result message appear; the second lets the logo come back to
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The message carries the freed amount, 2048 * 1024 bytes formatted, and the count of one
        // stopped app.
        assertEquals("已释放内存" + Formatter.formatFileSize(RuntimeEnvironment.getApplication(), 2048 * 1024) + ",结束1应用程序",
                ((TextView) centre.findViewById(R.id.message_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, logo.getVisibility());

        // A tap opens the quick panel.
        touch(logo, MotionEvent.ACTION_DOWN, 30, 30);
        // Down and up at the same point count as a tap rather than a drag.
        touch(logo, MotionEvent.ACTION_UP, 30, 30);
        Intent panel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FloatWindowActivity.class.getName(), panel.getComponent().getClassName());

        // Away from the home screen the logo goes; stopping the service takes the overlays away.
        topTask("com.example.game");
        // The logo leaves only after the foreground change is noticed, so the test waits for it
        // instead of checking at once.
        Phone.waitUntil(() -> !overlays().contains(logo));
        service.destroy();
        // Cleared so that tearDown skips a second destroy.
        service = null;
        assertFalse(overlays().contains(centre));
    }
}
