/*
 * Follows the float-window setting from the app's SettingsActivity list into
 * FloatWindowSettingActivity and checks each switch there. A switch's state is read from the
 * resource id of its background drawable. The logo switch starts and stops FloatWindowBackService,
 * and SplashActivity starts it again while it is on. The traffic switches write NetStatusPrefs and
 * broadcast the change. The steps share one test because each one starts from the state the one
 * before it left.
 */
package com.lenovo.desktoptoast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.AppsManager.SettingsActivity;
import com.lenovo.safecenter.MainTab.SplashActivity;
import com.lenovo.safecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenderen.modulelib.netstatus.NetStatusPrefs;

/** Float-window settings: the logo service switched on and off (and back on at start-up), the traffic window shown and fixed. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowSettingActivityTest {

    /**
     * Reads the resource the background was created from, so a switch's state shows as switch_on
     * or switch_off.
     */
    private static int switchArt(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * A depth-first search of a row's view tree for a TextView whose text is exactly the given
     * text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Later matches overwrite earlier ones, so the most recent broadcast with that action wins;
     * the result is null if none was sent.
     */
    private static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                last = sent;
            }
        }
        return last;
    }

    @Test
    public void switchesAreStoredAndApplied() {
        Application app = RuntimeEnvironment.getApplication();
        // The app settings lead to the screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.settings_list);
        // The row is found by its title text rather than by a fixed position, and it is clicked
        // with its index as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, settings.getString(R.string.float_setting_title))) {
                list.performItemClick(row, i, i);
            }
        }
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(FloatWindowSettingActivity.class.getName(), open.getComponent().getClassName());

        // The screen is built with the very intent that SettingsActivity started.
        FloatWindowSettingActivity screen = Robolectric.buildActivity(FloatWindowSettingActivity.class, open).setup().get();
        View logo = screen.findViewById(R.id.float_window_switch);
        assertEquals(R.drawable.switch_off, switchArt(logo));
        logo.performClick();
        assertEquals(FloatWindowBackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.switch_on, switchArt(logo));

        // At the next start the launcher brings the logo back.
        Robolectric.buildActivity(SplashActivity.class).create();
        boolean started = false;
        // SplashActivity can start several services, so every recorded start is drained, and any
        // one naming the logo service is enough.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            started |= FloatWindowBackService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(started);

        // A second click turns the logo off, and that is recorded as a stopped service.
        logo.performClick();
        assertEquals(FloatWindowBackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.switch_off, switchArt(logo));

        // The traffic window, shown at first: hidden, shown again, then fixed in place.
        View flow = screen.findViewById(R.id.data_flow_switch);
        assertEquals(R.drawable.switch_on, switchArt(flow));
        flow.performClick();
        assertFalse(NetStatusPrefs.getNetStatus(app));
        // The default of -1 matches no visibility value, so a missing extra fails the check
        // instead of passing it.
        assertEquals(View.GONE, lastBroadcast("com.lenovo.safecenter.FLOW_VISIBILITY").getIntExtra("com.lenovo.safecenter.FLOW_VISIBILITY.VISIBILITY", -1));
        // The window is shown again before it is fixed, so both the shown and the fixed
        // preferences end up true.
        flow.performClick();
        screen.findViewById(R.id.fixed_widget_switch).performClick();
        assertTrue(NetStatusPrefs.getNetStatus(app));
        assertTrue(NetStatusPrefs.getNetImmoveStatus(app));
        assertTrue(lastBroadcast("com.lenovo.safecenter.FLOW_FIX").getBooleanExtra("com.lenovo.safecenter.FLOW_FIX.FIX", false));
        assertEquals(R.drawable.switch_on, switchArt(screen.findViewById(R.id.fixed_widget_switch)));
    }
}
