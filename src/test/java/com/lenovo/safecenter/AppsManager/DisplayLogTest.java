/*
 * Seeds safe_log with two entries for a package that is not installed, then opens the log screen.
 * It checks the row count and the newest row's label and content. The clear button, once its
 * dialog is confirmed, must empty the list and the stored logs and show the empty text. Rows are
 * written straight through AppDbHelper before the screen is built, so its first load sees them.
 */
package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.permission.AppDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The protection log: each entry shows what the app did; "clear" empties it after asking. */
@RunWith(RobolectricTestRunner.class)
public class DisplayLogTest {

	@Test
	public void logShowsItsEntriesAndIsClearedAfterConfirming() throws Exception {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new AppDbHelper(app).getWritableDatabase();
		// Both entries share one time and differ only in content. Row 0 ending with the text for
		// "3", the second insert, shows the later entry is listed first.
		for (String pid : new String[] {"11", "3"}) {
			ContentValues values = new ContentValues();
			values.put("packagename", "com.example.gone");
			// The label comes from this stored name, since no package by that name is installed.
			values.put("name", "Gone");
			values.put("content", pid);
			values.put("time", "1700000000000");
			db.insert("safe_log", null, values);
		}

		final DisplayLog screen = Robolectric.buildActivity(DisplayLog.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.log_list);
		PermissionControlTableTest.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Gone", ((TextView) newest.findViewById(R.id.log_item_label)).getText().toString());
		assertTrue(((TextView) newest.findViewById(R.id.log_item_content)).getText().toString()
				.endsWith(AppSafeFacade.getLogText("3")));

		screen.findViewById(R.id.clear_log_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		// Clearing finishes asynchronously. Waiting for the empty text keeps the three assertions
		// below from running before the list, the table and the view have all changed.
		PermissionControlTableTest.waitFor(() -> screen.findViewById(R.id.log_empty_text).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, AppSafeFacade.getLogs().size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.log_empty_text).getVisibility());
	}
}
