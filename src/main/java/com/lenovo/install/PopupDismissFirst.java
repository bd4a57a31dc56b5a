/*
 * When the first popup closes, runs the activity's first-popup dismiss handler and then clears
 * popupShowing.
 */
package com.lenovo.install;

import android.widget.PopupWindow;

final class PopupDismissFirst implements PopupWindow.OnDismissListener {
	final InstallActivity outer;

	PopupDismissFirst(InstallActivity install) {
		outer = install;
	}

	@Override
	public final void onDismiss() {
		InstallActivity.onFirstPopupDismiss(outer);
		outer.popupShowing = false;
	}
}
