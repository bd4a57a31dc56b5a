/*
 * Builds the older privacy preference screen with one contacts-reading app installed. The test
 * turns the master switch off through the row-1 checkbox and its confirmation dialog, then checks
 * that the stored accessPInformation flag is false. It then runs the contacts preference's click
 * listener and builds ApplicationList from that preference's intent. The list must show the
 * read-contacts title and exactly one app.
 */
package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The old privacy screen: its master switch goes off after confirming; a category row opens that type's apps. */
@RunWith(RobolectricTestRunner.class)
public class PermissionControlTest {

	@Test
	public void switchGoesOffAndContactsRowListsTheContactReaders() throws Exception {
		AppSafeFacade.instance = null; // the facade keeps the database of an earlier test
		Application app = RuntimeEnvironment.getApplication();
		PermissionControlTableTest.install(app, "com.example.reader", 10101, "android.permission.READ_CONTACTS");

		PermissionControl screen = Robolectric.buildActivity(PermissionControl.class).setup().get();
		ListView rows = screen.getListView();
		// The checkbox sits in row 1 here, unlike row 2 on the tariff screen; the preference
		// changes after the dialog is confirmed.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.antispam_checkbox).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("accessPInformation", true));

		Preference contacts = screen.findPreference("contact_preference");
		// The listener runs before the intent is read, so the list is built from the intent the
		// preference holds after its click handling.
		contacts.getOnPreferenceClickListener().onPreferenceClick(contacts);
		Intent open = contacts.getIntent();
		ApplicationList list = Robolectric.buildActivity(ApplicationList.class, open).setup().get();
		assertEquals(app.getString(R.string.read_contacts),
				((TextView) list.findViewById(R.id.title_text)).getText().toString());
		final ListView apps = (ListView) list.findViewById(R.id.app_list);
		PermissionControlTableTest.waitFor(() -> apps.getAdapter() != null);
		// There is one app, because only the reader requests READ_CONTACTS.
		assertEquals(1, apps.getAdapter().getCount());
	}
}
