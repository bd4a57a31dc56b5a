/*
 * Checks the safe home page switch in two states. In the rooted case, set up by registering a
 * "lenovo" service, each tap on the icon turns the browser home page on or off and updates the
 * status text. Without the service, the enable hint is shown, a tap leaves the page off, and the
 * disable hint replaces the enable hint. The service is removed after each test because the shadow
 * registry is static.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.browser.BrowserHomePage;

import java.util.Map;

import galdevio.services.GaldevioSystemService;
import galdevio.services.IGaldevioService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** The browser's safe home page switch: it works with root, and without root only says why not. */
@RunWith(RobolectricTestRunner.class)
public class SafePageSettingTest {

    @After
    public void forgetRoot() {
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        // Clears the static registry entry so the rooted state cannot reach the test that runs
        // without it.
        services.remove("lenovo");
    }

    @Test
    public void withRootTheSwitchTurnsTheSafeHomePageOnAndOff() {
        // The registered service is what makes this the rooted case.
        ShadowServiceManager.addBinderService("lenovo", IGaldevioService.class,
                new GaldevioSystemService(RuntimeEnvironment.getApplication()));
        SafePageSetting screen = Robolectric.setupActivity(SafePageSetting.class);
        TextView status = (TextView) screen.findViewById(R.id.statusText);
        // The switch starts off.
        assertEquals(screen.getString(R.string.safePageOff), status.getText().toString());

        screen.findViewById(R.id.statusIcon).performClick();
        assertTrue(BrowserHomePage.isHomePageOn(screen));
        assertEquals(screen.getString(R.string.safePageOn), status.getText().toString());
        // A second tap turns the page back off, showing that each tap toggles it.
        screen.findViewById(R.id.statusIcon).performClick();
        assertFalse(BrowserHomePage.isHomePageOn(screen));
        assertEquals(screen.getString(R.string.safePageOff), status.getText().toString());
    }

    @Test
    public void withoutRootTheSwitchStaysOffAndSaysWhy() {
        // No "lenovo" service is registered here.
        SafePageSetting screen = Robolectric.setupActivity(SafePageSetting.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.enableHint).getVisibility());
        screen.findViewById(R.id.statusIcon).performClick();
        assertFalse(BrowserHomePage.isHomePageOn(screen));
        // After the refused tap, the disable hint replaces the enable hint.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.disableHint).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.enableHint).getVisibility());
    }
}
