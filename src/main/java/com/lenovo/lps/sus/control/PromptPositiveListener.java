/*
 * Positive-button handler that cancels any pending prompt timeout, stores action 3 in
 * UpdateController.promptAction and dismisses the dialog.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

final class PromptPositiveListener implements DialogInterface.OnClickListener
{
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int arg1)
	{
		// Removing the scheduled timeout needs both the handler and the task, so the timeout
		// cannot fire after the user has chosen.
		if (UpdateController.promptHandler != null && UpdateController.promptTimeoutTask != null)
			UpdateController.promptHandler.removeCallbacks(UpdateController.promptTimeoutTask);
		UpdateController.promptAction = 3;
		dialog.dismiss();
	}
}
