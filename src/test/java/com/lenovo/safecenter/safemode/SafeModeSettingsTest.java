/*
 * Drives the settings screen the way a user reaches it. The safe-mode main screen is opened with
 * the stored password, and its settings button starts NewContractSetting. Each row then opens a
 * dialog that the helpers fill and confirm. The assertions read each value back where it is kept:
 * default shared preferences, Settings.System or the ActivityStack store. Each dialog is found as
 * the latest one shown, so each step must finish before the next row is clicked.
 */
package com.lenovo.safecenter.safemode;

import static com.lenovo.safecenter.safemode.SafeModeScreens.chooseItem;
import static com.lenovo.safecenter.safemode.SafeModeScreens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ActivityStack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The safe-mode settings: password, SMS and private-call modes, reply text, app-lock mode and disguise. */
@RunWith(RobolectricTestRunner.class)
public class SafeModeSettingsTest {

	@After
	public void close() {
		// Closes every opened screen, because their fragments observe process-wide notifiers that
		// would outlive the test.
		SafeModeScreens.closeAll();
	}

	private static void confirm() {
		// Presses the positive button of the dialog shown last, so it must be called after the
		// dialog has opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
	}

	private static void setPasswords(String first, String second) {
		// Fills both fields of the password dialog shown last, then confirms it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password_input)).setText(first);
		((EditText) dialog.findViewById(R.id.password_confirm_input)).setText(second);
		confirm();
	}

	@Test
	public void settingsAreKeptWhereTheSafeModeReadsThem() {
		Application app = RuntimeEnvironment.getApplication();
		// The app-lock package is installed before the screens open; with it present, the test
		// expects the app-lock row to be visible and a watch service to start when the mode
		// changes.
		PackageInfo safeBox = new PackageInfo();
		safeBox.packageName = "com.lenovo.safebox";
		safeBox.versionCode = 4150020;
		shadowOf(app.getPackageManager()).installPackage(safeBox);
		SafeMainActivity safe = SafeModeScreens.openSafeMode("contact");
		safe.findViewById(R.id.safe_settings_button).performClick();
		NewContractSetting settings = follow(safe, NewContractSetting.class);

		settings.findViewById(R.id.password_layout).performClick();
		// Five digits draw the length toast.
		setPasswords("65432", "65432");
		assertEquals(app.getString(R.string.password_length_invalid), ShadowToast.getTextOfLatestToast());
		// Entering the password already stored by openSafeMode is expected to draw the rejection
		// toast.
		setPasswords(SafeModeScreens.PRIVACY_PASSWORD, SafeModeScreens.PRIVACY_PASSWORD);
		assertEquals(app.getString(R.string.password_rejected), ShadowToast.getTextOfLatestToast());
		setPasswords("654321", "654321");
		// A six-digit password that differs from the stored one is kept under "pwd".
		assertEquals("654321", ActivityStack.getValue("pwd", app));

		settings.findViewById(R.id.sms_mode_layout).performClick();
		// Row 2 is stored as the string "2" and shown as "Hide sender and content".
		chooseItem(2);
		confirm();
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("sms_mode", null));
		assertEquals("Hide sender and content", ((TextView) settings.findViewById(R.id.sms_mode_text)).getText().toString());

		settings.findViewById(R.id.private_call_layout).performClick();
		chooseItem(2);
		confirm();
		// The private-call mode is kept as an int in Settings.System; with mode 2 the reply-text
		// row is expected to be enabled.
		assertEquals(2, Settings.System.getInt(app.getContentResolver(), "privateCall_mode_on", 0));
		assertTrue(settings.findViewById(R.id.reply_content_layout).isEnabled());
		settings.findViewById(R.id.reply_content_layout).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reply_content_input)).setText("Driving, call later");
		confirm();
		assertEquals("Driving, call later",
				PreferenceManager.getDefaultSharedPreferences(app).getString("replypri_content", null));

		assertEquals(View.VISIBLE, settings.findViewById(R.id.app_lock_layout).getVisibility());
		settings.findViewById(R.id.app_lock_layout).performClick();
		chooseItem(2);
		confirm();
		// The read's default of 1 differs from the expected 2, so the check fails if nothing was
		// written.
		assertEquals(2, Settings.System.getInt(app.getContentResolver(), "app_lock_mode", 1));
		// Changing the app-lock mode is expected to start the watch service with init_app_status
		// set.
		Intent watch = shadowOf(app).getNextStartedService();
		assertEquals("com.lenovo.safebox.WATCH_APP_SERVICE", watch.getAction());
		assertTrue(watch.getBooleanExtra("init_app_status", false));

		settings.findViewById(R.id.other_settings_layout).performClick();
		// The other-settings row starts the disguise screen; its title and hide-icon choice are
		// saved under changeNametitle and changeimg, with a checked box stored as "1".
		EditSettingActivity disguise = follow(settings, EditSettingActivity.class);
		((EditText) disguise.findViewById(R.id.edit_title)).setText("Notes");
		((CheckBox) disguise.findViewById(R.id.edit_hide_icon)).setChecked(true);
		disguise.findViewById(R.id.edit_save).performClick();
		assertEquals("Notes", ActivityStack.getValue("changeNametitle", app));
		assertEquals("1", ActivityStack.getValue("changeimg", app));
	}

	@Test
	public void cancelledSmsModeChoiceIsNotSavedOnTheNextConfirm() {
		Application app = RuntimeEnvironment.getApplication();
		SafeMainActivity safe = SafeModeScreens.openSafeMode("contact");
		safe.findViewById(R.id.safe_settings_button).performClick();
		NewContractSetting settings = follow(safe, NewContractSetting.class);

		settings.findViewById(R.id.sms_mode_layout).performClick();
		// Choice 3 is picked and the dialog cancelled. Reopening and confirming without a new pick
		// is expected to save "1" and show "Hide content", so the cancelled pick is not carried
		// over.
		chooseItem(3);
		ShadowDialog.getLatestDialog().cancel();
		settings.findViewById(R.id.sms_mode_layout).performClick();
		confirm();

		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("sms_mode", null));
		assertEquals("Hide content", ((TextView) settings.findViewById(R.id.sms_mode_text)).getText().toString());
	}
}
