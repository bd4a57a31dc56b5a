/*
 * Runs the install prompt for a downloaded file as a dialog and ties its end to UpdateController.
 * The user's choice arrives in UpdateController.promptAction. Every way the dialog closes goes
 * through its dismiss listener, which installs when that value is 3 and then calls finishPrompt.
 */
package com.lenovo.lps.sus.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

/**
 * Asks whether to install a file the app downloaded by URL (extra "filename"). Back does not close
 * it; without an answer it closes after a minute and the file stays in the download folder.
 */
public class SUSPromptActivity extends Activity {
	boolean userDeclined;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String fileName = getIntent().getStringExtra("filename");
		// Cleared first, so a choice left over from an earlier prompt cannot trigger an install.
		UpdateController.promptAction = 0;
		UpdateController.promptCancelled = false;
		dialog = new AlertDialog.Builder(this)
				.setTitle(SUSUtils.getStringByID(this, "SUS_INSTALLAPP"))
				.setMessage(SUSUtils.getStringByID(this, "SUS_INSTALLPROMPT"))
				.setPositiveButton(SUSUtils.getStringByID(this, "SUS_INSTALL"), new PromptPositiveListener())
				.setNegativeButton(SUSUtils.getStringByID(this, "SUS_CANCEL"), new PromptNegativeListener(this))
				.setOnKeyListener(new PromptKeyListener2(this))
				.setOnCancelListener(new PromptCancelListener2())
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Dismissal is the single exit for button, timeout or cancel. Only promptAction 3
				// installs, and installApk also ends the transaction.
				if (UpdateController.promptAction == 3) {
					UpdateController.installApk(SUSPromptActivity.this, fileName);
				}
				finishPrompt();
			}
		});
		UpdateController.promptHandler = new Handler();
		UpdateController.promptTimeoutTask = new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		};
		dialog.show();
		// The timeout dismisses the dialog after 60000 ms. If no choice was made, promptAction is
		// still 0, so nothing is installed.
		UpdateController.promptHandler.postDelayed(UpdateController.promptTimeoutTask, 60000);
	}

	/** Closes the prompt; unless the user chose to install, the transaction ends here. */
	void finishPrompt() {
		if (UpdateController.promptHandler != null) {
			// Removing the timeout keeps it from dismissing a dialog that is already gone.
			UpdateController.promptHandler.removeCallbacks(UpdateController.promptTimeoutTask);
		}
		// When promptAction is 3, installApk has already ended the transaction, so it is not ended
		// a second time.
		if (UpdateController.promptAction != 3) {
			SUSLogger.Log_D("SUS", userDeclined ? "install declined" : "install prompt closed");
			UpdateController.finish();
		}
		// Dismissal can arrive after the activity has begun finishing; the check avoids a second
		// finish call.
		if (!isFinishing()) {
			finish();
		}
	}
}
