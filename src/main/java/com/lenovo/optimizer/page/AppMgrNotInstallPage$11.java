package com.lenovo.optimizer.page;

import android.content.DialogInterface;

final class AppMgrNotInstallPage$11 implements DialogInterface.OnClickListener{
	AppMgrNotInstallPage$11(AppMgrNotInstallPage page){
		this.page=page;
	}
	final AppMgrNotInstallPage page;
	 public void onClick(DialogInterface dialog, int which)
     {
       // dismiss() closes the dialog without firing a cancel listener.
       dialog.dismiss();
     }
}
