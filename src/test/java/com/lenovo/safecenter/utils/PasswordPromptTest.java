/*
 * Tests that the password dialog from DialogUtil starts the anti-theft screen only for the saved
 * password. The password is stored with WflUtils in AppDatabase; each answer opens a fresh dialog,
 * types into its field and presses the positive button. The resulting toast and started activity
 * are then checked.
 */
package com.lenovo.safecenter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The old protection screen asks for the password before anti-theft opens. */
@RunWith(RobolectricTestRunner.class)
public class PasswordPromptTest {

	/**
	 * Each call shows a new dialog and works on the latest one, so two calls answer two separate
	 * dialogs.
	 */
	private static void answer(Activity activity, String password) {
		new DialogUtil().showInputPasswordDialog(activity, 4, new Handler(Looper.getMainLooper()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_input_pwd)).setText(password);
		dialog.findViewById(R.id.positive_button).performClick();
	}

	@Test
	public void onlyTheRightPasswordOpensAntiTheft() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// The password has to be saved before any dialog is answered, since the dialog compares
		// against what is stored.
		WflUtils.savePassword(activity, new AppDatabase(activity), "246810");

		answer(activity, "135790");
		// A wrong password shows the pwd_error toast and starts nothing, so the next started
		// activity is null.
		assertEquals(activity.getString(R.string.pwd_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		answer(activity, "246810");
		// After the right password, the started intent carries the AgainstTheftSet action.
		assertEquals("com.lenovo.safecenter.AgainstTheftSet", shadowOf(activity).getNextStartedActivity().getAction());
	}
}
