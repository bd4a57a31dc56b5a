/*
 * Closes an install run on the main thread when a message arrives, and refreshes the buttons on
 * every message.
 */
package com.lenovo.optimizer.page;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class  InstallFinishHandler extends Handler {

	InstallFinishHandler(AppMgrNotInstallPage page) {

		this.page = page;
	}

	final AppMgrNotInstallPage page;

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("AppMgrNotInstallPage", "mProgressHandler " + " mProgress : "
				+ page.progress + " , packagePathList.size() : "
				+ page.selectedPackages.size());
		// Any open cancel dialog is closed first, even when the run goes on.
		if (page.cancelDialog != null) {
			page.cancelDialog.dismiss();
		}
		// Progress at or past the selection size means every package was handled, and -1 marks an
		// aborted run. Both close the same way.
		if (page.progress >= page.selectedPackages.size()) {
			page.progressDialog.dismiss();
			page.createResultDialog().show();
			page.checkedCount = 0;
			page.pendingCount = 0;
		} else if (page.progress == -1) {
			page.progressDialog.dismiss();
			page.createResultDialog().show();
			page.checkedCount = 0;
			page.pendingCount = 0;
		}

		// The buttons refresh on every message, not only when the run finishes.
		page.updateDeleteButton();
		page.updateOkButton();
	}
}
