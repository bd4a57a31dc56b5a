package com.lenovo.optimizer.page;

import android.content.DialogInterface;

final class AppMgrNotInstallPage$3 implements DialogInterface.OnClickListener {
	
	AppMgrNotInstallPage$3(AppMgrNotInstallPage page) {
		this.page = page;
	}
	
	final AppMgrNotInstallPage page;
	
	public void onClick(DialogInterface dialog, int which) {
		// Uses cancel(), so any cancel listener on this dialog still runs.
		dialog.cancel();
	}
}
