/*
 * Drives the acceleration whitelist end to end on shared fake phone state set up by Phone.
 * Installed apps and their running processes feed the accelerate screen's count. Its whitelist
 * button leads to the whitelist screen, and a choice made there is checked twice: through the
 * bound whitelist service, and by a fresh accelerate screen's count. A second test hands
 * package-added broadcasts straight to the manifest receivers and reads the served list after
 * each. tearDown clears the registered root host and the cached service field after every test.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lenovo.performancecenter.framework.CustomerWhiteListService;
import com.lenovo.performancecenter.framework.ICustomerWhiteListService;
import com.lenovo.safecenter.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Acceleration whitelist: apps chosen on the screen or newly installed are kept running and served to other apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.ShadowProcessMemory.class)
public class PerfWhitelistActivityTest {

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    /**
     * Builds and creates a new service instance on each call, binds it with an empty intent and
     * turns the returned binder into the interface, so the list read is what a bound client would
     * receive.
     */
    private static List<String> servedWhitelist() throws Exception {
        CustomerWhiteListService service = Robolectric.buildService(CustomerWhiteListService.class).create().get();
        return ICustomerWhiteListService.Stub.asInterface(service.onBind(new Intent())).getCustomerWhiteList();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view under the given one has that id.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenAppIsKeptRunningAndServed() throws Exception {
        Phone.installLauncherApp("com.example.game", "Game", false);
        Phone.installLauncherApp("com.tencent.mm", "Messenger", false); // a suggested one
        Phone.installLauncherApp("com.example.browser", "Browser", true);
        // Game (pid 101, 2048 kB) and Browser (pid 102, 1024 kB) run with the same importance;
        // Messenger is installed but not running, which is why the count below is 2.
        Phone.running(101, "com.example.game", 400, 2048, 102, "com.example.browser", 400, 1024);
        PhoneAccelerateActivity accelerate = Robolectric.buildActivity(PhoneAccelerateActivity.class).setup().get();
        assertEquals("Running apps: 2", text(accelerate.getWindow().getDecorView(), R.id.apps_count_text));
        accelerate.findViewById(R.id.whitelist_button).performClick();
        Intent open = shadowOf(accelerate).getNextStartedActivity();
        // Resolves the started intent through the package manager, so the check is on the activity
        // it reaches rather than on the intent's fields.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0);
        assertEquals(PerfWhitelistActivity.class.getName(), target.activityInfo.name);

        // The whitelist screen is built from the exact intent the button started, so any extras it
        // carries reach the screen.
        final PerfWhitelistActivity screen = Robolectric.buildActivity(PerfWhitelistActivity.class, open).setup().get();
        // The list fills on a worker thread; waiting until the loading layout is gone makes the
        // adapter reads below see the finished groups.
        Phone.waitUntil(() -> screen.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.whitelist_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group headers show their count in full-width parentheses; System apps holds only Browser
        // because it alone was installed with the system flag.
        assertEquals("System apps （1）", text(adapter.getGroupView(0, true, null, list), android.R.id.title));
        assertEquals("Browser", text(adapter.getChildView(0, 0, false, null, list), R.id.title_text));
        assertEquals("My apps （2）", text(adapter.getGroupView(1, true, null, list), android.R.id.title));
        View messenger = adapter.getChildView(1, 0, false, null, list); // suggested apps come first
        assertEquals("Messenger", text(messenger, R.id.title_text));
        assertEquals(View.VISIBLE, messenger.findViewById(R.id.status_text).getVisibility());

        View game = adapter.getChildView(1, 1, false, null, list);
        assertEquals("Game", text(game, R.id.title_text));
        // The flat position comes from the packed position of group 1, child 1, so the list
        // dispatches the tap as a click on the game's child row.
        list.performItemClick(game, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 1);
        assertTrue(((CheckBox) game.findViewById(R.id.item_checkbox)).isChecked());
        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());

        // Only the ticked game is served; Messenger, though shown with its suggested status, was
        // not chosen and is absent.
        assertEquals(List.of("com.example.game"), servedWhitelist());
        PhoneAccelerateActivity again = Robolectric.buildActivity(PhoneAccelerateActivity.class).setup().get();
        // With the game whitelisted it no longer counts as running, leaving only Browser: 2
        // becomes 1.
        assertEquals("Running apps: 1", text(again.getWindow().getDecorView(), R.id.apps_count_text));
    }

    /**
     * Hands the platform's broadcast to the receivers that the manifest declares for it (Robolectric
     * doesn't match manifest filters that carry a data scheme).
     */
    private static void packageAdded(String packageName) {
        // The package: URI gives the intent the data scheme the manifest filters need; each
        // matching receiver is then called directly on the test thread, so its synchronous work is
        // done before the next assertion.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)).putExtra(Intent.EXTRA_UID, 10001);
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added)) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), added);
        }
    }

    @Test
    public void newInstallOfASuggestedAppIsAdded() throws Exception {
        Phone.installLauncherApp("com.example.game", "Game", false);
        // The first install seeds the whitelist from the launcher apps: this app and the suggested ones are kept.
        packageAdded("com.example.game");
        // After the first package-added event only this app's own package is served; Game is not
        // in the list even though its install triggered the seeding.
        assertEquals(List.of("com.lenovo.safecenter"), servedWhitelist());

        Phone.installLauncherApp("com.tencent.mm", "Messenger", false);
        packageAdded("com.tencent.mm");
        // The new entry is appended after the seeded one, so the served order is seeding first,
        // then later installs.
        assertEquals(List.of("com.lenovo.safecenter", "com.tencent.mm"), servedWhitelist());
    }
}
