/*
 * Cancel-button listener that cancels the dialog and then ends the update session through
 * UpdateController.finish().
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

class UserClickCancelHandler implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.cancel();
		UpdateController.finish();
		return; 
	}
	
}
