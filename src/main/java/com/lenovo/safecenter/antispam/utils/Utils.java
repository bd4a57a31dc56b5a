/*
 * Helpers for soft-keyboard input on the list pages.
 */
package com.lenovo.safecenter.antispam.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Input helpers of the list pages. */
public final class Utils {
	private Utils() {
	}

	/** Brings up the soft keyboard for the number dialog that has just opened. */
	public static void popUpInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// toggleSoftInput toggles the keyboard, so it is shown only if it was hidden. A
			// missing InputMethodManager is skipped.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}
}
