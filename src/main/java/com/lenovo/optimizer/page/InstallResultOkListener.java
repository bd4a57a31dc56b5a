/*
 * Closes the install result dialog and clears the page's selection count.
 */
package com.lenovo.optimizer.page;

import android.content.DialogInterface;

final class InstallResultOkListener implements DialogInterface.OnClickListener {

	InstallResultOkListener(AppMgrNotInstallPage page) {
		this.page = page;
	}

	final AppMgrNotInstallPage page;

	public void onClick(DialogInterface dialog, int which) {
		// Closing here also resets the selection count to zero.
		dialog.cancel();
		page.clearSelectCount();
	}

}
