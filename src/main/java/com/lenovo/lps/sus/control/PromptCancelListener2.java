package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

import com.lenovo.lps.sus.utils.Logger;

/**
 * Cancelling marks the prompt cancelled and lets UpdateController react before the dialog is
 * closed.
 */
final class PromptCancelListener2 implements DialogInterface.OnCancelListener{

	@Override
	public void onCancel(DialogInterface dialog)
	{
		Logger.log("SUS","SUSPromptActivity popupPromptionDialog CancelListener");
		UpdateController.promptCancelled=true;
		UpdateController.handlePromptCancel();
		dialog.dismiss();
	}
	
}
