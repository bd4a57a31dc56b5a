package com.lenovo.optimizer.page;

import android.content.DialogInterface;

final class AppMgrNotInstallPage$10 implements DialogInterface.OnClickListener{
	
	AppMgrNotInstallPage$10( AppMgrNotInstallPage page){
		this.page=page;
	}
	final AppMgrNotInstallPage page;
	  public void onClick(DialogInterface dialog, int which)
      {
        // cancel() also fires any cancel listener, unlike dismiss().
        dialog.cancel();
        page.deleteSelectedApks();
      }
}
