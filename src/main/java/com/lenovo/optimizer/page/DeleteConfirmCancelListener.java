/*
 * Closes the dialog it is attached to and changes nothing on the page, though it keeps a page
 * reference.
 */
package com.lenovo.optimizer.page;

import android.content.DialogInterface;

final class DeleteConfirmCancelListener implements DialogInterface.OnClickListener{
	DeleteConfirmCancelListener(AppMgrNotInstallPage page){
		this.page=page;
	}
	final AppMgrNotInstallPage page;
	 public void onClick(DialogInterface dialog, int which)
     {
       // dismiss() closes the dialog without firing a cancel listener.
       dialog.dismiss();
     }
}
