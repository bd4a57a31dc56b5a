/*
 * Helpers that act on the most recent dialog as a user would. After each action they run the main
 * looper, so the dialog's click handlers and any work they post finish before the test reads
 * results.
 */
package com.lenovo.safecenter.net.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a user does with the dialog on top: tap an entry of its list, or one of its buttons. */
final class Dialogs {
	private Dialogs() {
	}

	static void choose(int position) {
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Builds the row view from the adapter so the click carries a view, as a real tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	static void tap(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Searches depth-first and returns the first ListView found, counting the view itself, or null
	 * when the tree has none.
	 */
	static ListView find(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
