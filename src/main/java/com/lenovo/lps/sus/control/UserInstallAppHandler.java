/*
 * Install-button listener that stores the APK file name when it is constructed. On each click it
 * posts that name as the object of a code 3 message to the given Handler, which decides what to do
 * with it.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

class UserInstallAppHandler implements DialogInterface.OnClickListener {

    private final String myApkFile;    
    private Handler myHandler = null;
    
    UserInstallAppHandler(Handler handler, String strng){
    	myHandler = handler;
        myApkFile = strng;
    }

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		Message msg = new Message();
        msg.what = 3;
        msg.obj = myApkFile;
        myHandler.sendMessage(msg);
        return;
	}
    
}
