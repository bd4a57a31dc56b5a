/*
 * When the second popup closes, runs the activity's second-popup dismiss handler and then clears
 * popupShowing, in that order.
 */
package com.lenovo.install;

import android.widget.PopupWindow;

final class PopupDismissSecond implements PopupWindow.OnDismissListener {
	PopupDismissSecond(InstallActivity install) {
		outer = install;
	}

	@Override
	public final void onDismiss() {
		InstallActivity.onSecondPopupDismiss(outer);
		outer.popupShowing = false;
	}

	final InstallActivity outer;
}
