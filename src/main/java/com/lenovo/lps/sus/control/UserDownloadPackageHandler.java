/*
 * Update-button listener that posts a bare message with code 5 to the given Handler and leaves
 * starting the download to that Handler's owner.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

class UserDownloadPackageHandler implements DialogInterface.OnClickListener {
	private final Handler myMSGHandler;
	
	UserDownloadPackageHandler( Handler msgHandler){
		myMSGHandler = msgHandler;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		
		Message msg = new Message();
		msg.what = 5;
		myMSGHandler.sendMessage(msg);
	}
}
