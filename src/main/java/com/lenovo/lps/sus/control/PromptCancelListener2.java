/*
 * Marks the prompt as cancelled in UpdateController, lets UpdateController handle the
 * cancellation, then dismisses the dialog.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

import com.lenovo.lps.sus.utils.SUSLogger;

final class PromptCancelListener2 implements DialogInterface.OnCancelListener{

	@Override
	public void onCancel(DialogInterface dialog)
	{
		SUSLogger.Log_D("SUS","SUSPromptActivity popupPromptionDialog CancelListener");
		// The flag is already true by the time handlePromptCancel runs.
		UpdateController.promptCancelled=true;
		UpdateController.handlePromptCancel();
		dialog.dismiss();
	}
	
}
