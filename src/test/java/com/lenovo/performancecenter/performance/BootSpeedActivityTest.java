/*
 * Checks the two autorun screens on a rooted host built with the Phone helper, where installed
 * apps get receivers for BOOT_COMPLETED or the connectivity change. Each test waits for the lists
 * to get adapters, since loading finishes later, and then taps a row through row. It checks the
 * redrawn switch drawable and the disabled count. Last, it waits until the package manager reports
 * the tapped app's receivers as disabled. Phone.reset in tearDown clears what the helper set up.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.performancecenter.autorun.AutoRunActivity;
import com.lenovo.safecenter.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Autorun management: the apps that start at boot or on a network change, with their state, switched off by a tap. */
@RunWith(RobolectricTestRunner.class)
public class BootSpeedActivityTest {

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    /** Taps the row with the label and gives it back as shown afterwards. */
    private static View row(ListView list, String label) {
        // The first row whose label matches is clicked; if no row matches, the test fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.item_label)).getText().toString())) {
                list.performItemClick(row, i, i);
                // Asking the adapter again after the click gives the row as it is now drawn, with
                // the switched state.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void tapSwitchesAllStartupComponentsOfTheAppOff() throws Exception {
        Phone.rootHost();
        Phone.install("com.example.mail", "Mail", false);
        // Mail has two startup receivers and Chat one, but the count is per app: 0/2 before the
        // tap and 1/2 after.
        final ComponentName boot = Phone.addReceiver("com.example.mail", "Boot", Intent.ACTION_BOOT_COMPLETED);
        final ComponentName net = Phone.addReceiver("com.example.mail", "Net", ConnectivityManager.CONNECTIVITY_ACTION);
        Phone.install("com.example.chat", "Chat", false);
        Phone.addReceiver("com.example.chat", "Boot", Intent.ACTION_BOOT_COMPLETED);
        final PackageManager pm = Phone.app().getPackageManager();

        final BootSpeedActivity screen = Robolectric.buildActivity(BootSpeedActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.autorun_list);
        Phone.waitUntil(() -> list.getAdapter() != null);
        // On the rooted host the root hint is expected to stay GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.root_hint_layout).getVisibility());
        assertEquals("Startup disabled: 0/2", ((TextView) screen.findViewById(R.id.count_text)).getText().toString());

        View mail = row(list, "Mail");
        assertEquals(R.drawable.state_off, shadowOf(((ImageView) mail.findViewById(R.id.item_switch)).getDrawable()).getCreatedFromResId());
        assertEquals("Startup disabled: 1/2", ((TextView) screen.findViewById(R.id.count_text)).getText().toString());
        // One tap is expected to disable both of Mail's receivers, the boot one and the network
        // one. This may happen after the tap returns, hence the wait.
        Phone.waitUntil(() -> pm.getComponentEnabledSetting(boot) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && pm.getComponentEnabledSetting(net) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    @Test
    public void secondScreenListsTheAppsPerBroadcastAndSwitchesOne() throws Exception {
        Phone.rootHost();
        Phone.install("com.example.mail", "Mail", false);
        // Mail only starts at boot and Chat only on a network change, so each app appears on
        // exactly one page.
        final ComponentName boot = Phone.addReceiver("com.example.mail", "Boot", Intent.ACTION_BOOT_COMPLETED);
        Phone.install("com.example.chat", "Chat", false);
        Phone.addReceiver("com.example.chat", "Net", ConnectivityManager.CONNECTIVITY_ACTION);
        final PackageManager pm = Phone.app().getPackageManager();

        // The tools page and the health check open it by its class name.
        Intent open = new Intent().setClassName(Phone.app(), "com.lenovo.performancecenter.autorun.AutoRunActivity");
        AutoRunActivity screen = Robolectric.buildActivity(AutoRunActivity.class, open).setup().get();
        final ViewGroup pager = (ViewGroup) screen.findViewById(R.id.view_pager);
        // The pager must hold both pages, each with a list adapter, before any row is looked up.
        Phone.waitUntil(() -> pager.getChildCount() == 2
                && ((ListView) pager.getChildAt(0).findViewById(R.id.app_list)).getAdapter() != null
                && ((ListView) pager.getChildAt(1).findViewById(R.id.app_list)).getAdapter() != null);
        // Pages are found by the app they list rather than by index, so the page order does not
        // matter.
        ListView bootPage = page(pager, "Mail");
        assertEquals(1, bootPage.getAdapter().getCount());
        assertEquals(1, page(pager, "Chat").getAdapter().getCount());
        final TextView count = (TextView) ((View) bootPage.getParent()).findViewById(R.id.disabled_count_text);
        // The page's disabled count shows 0/1 after a fixed prefix before the tap.
        assertEquals("\u5df2\u7981\u6b620/1", count.getText().toString());

        View mail = row(bootPage, "Mail");
        assertEquals(R.drawable.switch_off, shadowOf(((ImageView) mail.findViewById(R.id.item_switch)).getDrawable()).getCreatedFromResId());
        // The count changes to 1/1 only once the tap has been applied, hence the wait.
        Phone.waitUntil(() -> "\u5df2\u7981\u6b621/1".equals(count.getText().toString()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
    }

    /**
     * Returns the first page whose list has a row with this label; if no page has one, the test
     * fails.
     */
    private static ListView page(ViewGroup pager, String label) {
        for (int p = 0; p < pager.getChildCount(); p++) {
            ListView list = (ListView) pager.getChildAt(p).findViewById(R.id.app_list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (label.equals(((TextView) row.findViewById(R.id.item_label)).getText().toString())) {
                    return list;
                }
            }
        }
        throw new AssertionError("no page with " + label);
    }
}
