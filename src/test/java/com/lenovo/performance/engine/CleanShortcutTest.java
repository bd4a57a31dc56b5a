/*
 * Opens the settings activity by class name, finds the list row whose text equals the shortcut
 * title, and clicks it. The test then expects exactly one pinned shortcut with the clean
 * shortcut's label and icon. Its intent must resolve to an activity alias whose target is
 * CleanMainActivity.
 */
package com.lenovo.performance.engine;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.cleanmanager.CleanMainActivity;
import com.lenovo.safecenter.AppsManager.SettingsActivity;
import com.lenovo.safecenter.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen asks the launcher to pin a "one-key clean" shortcut that opens the clean screen. */
@RunWith(RobolectricTestRunner.class)
public class CleanShortcutTest {

    @Test
    public void settingsRowPinsACleanShortcut() {
        Application app = RuntimeEnvironment.getApplication();
        // The sliding settings menu opens the screen by its class name.
        Intent open = new Intent().setClassName(app, "com.lenovo.safecenter.AppsManager.SettingsActivity");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.settings_list);
        String title = settings.getString(R.string.shortcut_title);
        // Stays -1 if no row matches; when several match, the last one wins.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            // Rows are nested layouts, so the whole view tree is searched for the title text.
            if (containsText(view, title)) {
                row = i;
            }
        }
        // The item click goes through the list's item click listener, the same path a tap takes.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        ShortcutInfo shortcut = pinned.get(0);
        assertEquals(settings.getString(R.string.cleanShortcutName), shortcut.getShortLabel().toString());
        assertEquals(R.drawable.cleanShortcutIcon, shortcut.getIcon().getResId());
        // The intent is resolved rather than compared, so an alias pointing at the clean screen
        // also passes. targetActivity names the class behind that alias.
        ResolveInfo target = app.getPackageManager().resolveActivity(shortcut.getIntent(), 0);
        assertEquals(CleanMainActivity.class.getName(), target.activityInfo.targetActivity);
    }

    /**
     * Searches the tree depth-first for a TextView whose text equals the given text exactly. A
     * TextView's answer is final, and any other leaf view gives false.
     */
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
