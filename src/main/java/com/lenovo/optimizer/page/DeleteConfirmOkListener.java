/*
 * Closes the dialog, then deletes through the page's deleteSelectedApks, so deletion runs after
 * the dialog is cancelled.
 */
package com.lenovo.optimizer.page;

import android.content.DialogInterface;

final class DeleteConfirmOkListener implements DialogInterface.OnClickListener{
	
	DeleteConfirmOkListener( AppMgrNotInstallPage page){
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
