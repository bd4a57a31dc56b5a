/*
 * Opens the settings screen by class name and taps the switch icon in two rows found by their
 * titles. It then checks that each switch was stored as false in the default shared preferences,
 * and that turning off the second one broadcast a visibility change carrying View.GONE.
 */
package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App settings: a switch is stored when its icon is tapped, and hiding the float window tells the window. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Builds each adapter row fresh and clicks R.id.fq in the first row whose R.id.hc text equals
	 * the title; rows without that text view are skipped, and no match fails the test.
	 */
	private static void tapSwitch(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.hc);
			if (name != null && title.equals(name.getText().toString())) {
				row.findViewById(R.id.fq).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void switchesAreStoredAndTheFloatWindowIsHidden() {
		Application app = RuntimeEnvironment.getApplication();
		// the sliding menu opens the screen by its class name
		Intent open = new Intent().setClassName(app, "com.lenovo.safecenter.AppsManager.SettingsActivity");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.settings_list);

		tapSwitch(list, settings.getString(R.string.block_notify_title));
		// The default is true, so this passes only if the tap stored false under the key.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("block_notify", true));

		tapSwitch(list, settings.getString(R.string.flow_visibility_title));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("net_status", true));
		Intent hide = null;
		// Keeps the last matching broadcast; if none was sent, hide stays null and the assertion
		// below fails.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.lenovo.safecenter.FLOW_VISIBILITY".equals(sent.getAction())) {
				hide = sent;
			}
		}
		// A default of -1 makes a missing extra fail against GONE.
		assertEquals(View.GONE, hide.getIntExtra("com.lenovo.safecenter.FLOW_VISIBILITY.VISIBILITY", -1));
	}
}
