/*
 * Key listener for the prompt dialog that logs every key event and consumes the Search, Home and
 * Back keys.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lenovo.lps.sus.utils.SUSLogger;

final class PromptKeyListener2 implements DialogInterface.OnKeyListener
{
	final SUSPromptActivity activity;
	PromptKeyListener2(SUSPromptActivity act)
	{
		this.activity=act;
	}
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnKeyListener#onKey(android.content.DialogInterface, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		SUSLogger.Log_D("SUS","SUSPromptActivity popupPromptionDialog KeyListener keyCode="+keyCode+"; event="+ event);
		// Returning true marks the key as handled, so Back does not take the dialog's default
		// cancel path; every other key returns false and keeps its default behaviour.
		return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME  || keyCode == KeyEvent.KEYCODE_BACK;
	}
}
