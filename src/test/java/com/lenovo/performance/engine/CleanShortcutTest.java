package com.lenovo.performance.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.cleanmanager.CleanMainActivity;
import com.lenovo.safecenter.AppsManager.SettingsActivity;
import com.lenovo.safecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen puts a "one-key clean" shortcut on the launcher that opens the clean screen. */
@RunWith(RobolectricTestRunner.class)
public class CleanShortcutTest {

    @Test
    public void settingsRowAsksTheLauncherForACleanShortcut() {
        Application app = RuntimeEnvironment.getApplication();
        // The sliding settings menu opens the screen by its class name.
        Intent open = new Intent().setClassName(app, "com.lenovo.safecenter.AppsManager.SettingsActivity");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.settings_list);
        String title = settings.getString(R.string.shortcut_title);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (containsText(view, title)) {
                row = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        Intent shortcut = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcut = sent;
            }
        }
        assertNotNull(shortcut);
        assertEquals(settings.getString(R.string.cleanShortcutName), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.cleanShortcutIcon), icon.resourceName);
        ResolveInfo target = app.getPackageManager().resolveActivity(
                (Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT), 0);
        assertEquals(CleanMainActivity.class.getName(), target.activityInfo.targetActivity);
    }

    private static boolean containsText(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
