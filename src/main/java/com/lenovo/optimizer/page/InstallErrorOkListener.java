/*
 * Closes the install error dialog and changes nothing else on the page.
 */
package com.lenovo.optimizer.page;

import android.content.DialogInterface;

final class InstallErrorOkListener implements DialogInterface.OnClickListener {
	
	InstallErrorOkListener(AppMgrNotInstallPage page) {
		this.page = page;
	}
	
	final AppMgrNotInstallPage page;
	
	public void onClick(DialogInterface dialog, int which) {
		// Uses cancel(), so any cancel listener on this dialog still runs.
		dialog.cancel();
	}
}
