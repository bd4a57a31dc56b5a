/*
 * Negative-button handler for the prompt dialog: records on the activity that the user declined,
 * asks the activity to finish the prompt, then dismisses the dialog.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

import com.lenovo.lps.sus.utils.SUSLogger;

final class PromptNegativeListener implements DialogInterface.OnClickListener
{
	final SUSPromptActivity activity;
	PromptNegativeListener(SUSPromptActivity act)
	{
		this.activity=act;
	}
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int arg1)
	{
		SUSLogger.Log_D("SUS","SUSPromptActivity popupPromptionDialog NegativeButton myMSGHandler=null");
		// Set before finishPrompt, so the decline is already recorded while that call runs.
		this.activity.userDeclined=true;
		this.activity.finishPrompt();
		dialog.dismiss();
	}
}
