/*
 * Saves the no-tip checkbox state under the next_notip preference key, then dismisses the no-tip
 * popup.
 */
package com.lenovo.install;

import android.view.View;

final class NoTipDismissListener implements View.OnClickListener {
	final InstallActivity outer;

	NoTipDismissListener(InstallActivity install) {
		outer = install;
	}

	@Override
	public final void onClick(View v) {
		outer.prefs.edit().putBoolean("next_notip", outer.noTipChecked).commit();
		outer.noTipPopup.dismiss();
	}
}
