/*
 * Shows the notice as an AlertDialog over an otherwise empty activity and ends the activity when
 * the dialog goes. onCreate builds the dialog from sus_notification_prompt and hands the dialog,
 * Handler and countdown runnable to UpdateController's static fields so code there can reach them.
 * It then marks the prompt as showing and starts the countdown.
 */
package com.lenovo.lps.sus.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lps.sus.utils.SUSUtils;

/**
 * A short notice of an update result (extra "message") that the app has no listener for: it
 * counts down from 3 and hides itself, or closes on OK.
 */
public class SUSNotificationActivity extends Activity {
	static Integer autoHideCountdown = 3;
	static String packageName;
	static Dialog promptDialog;
	Handler countdownHandler;
	Runnable countdownRunnable;
	Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		packageName = getPackageName();
		View view = getLayoutInflater().inflate(SUSUtils.getResID(this, "layout", "sus_notification_prompt"), null);
		((TextView) view.findViewById(SUSUtils.getResourceId(this, packageName, "SUS_NOTIFICATION_MESSAGE")))
				.setText(getIntent().getStringExtra("message"));
		((TextView) view.findViewById(SUSUtils.getResourceId(this, packageName,
				"SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_TIME"))).setText(autoHideCountdown.toString());
		promptDialog = new AlertDialog.Builder(this).setTitle(SUSUtils.getStringByID(this, "SUS_VERSIONUPDATE"))
				.setView(view).setPositiveButton(android.R.string.ok, new PromptOkClickListener(this)).create();
		promptDialog.setOnCancelListener(new PromptCancelListener());
		final PromptDismissListener dismissed = new PromptDismissListener(this);
		// The wrapper runs PromptDismissListener and then finishes the activity, so however the
		// dialog is dismissed, no blank activity stays behind.
		promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dismissed.onDismiss(dialog);
				finish();
			}
		});
		countdownHandler = new Handler();
		countdownRunnable = new AutoHideRunnable(this);
		// Published before show, so the static fields already hold this instance's objects when
		// the dialog appears; a later notice overwrites them.
		UpdateController.countdownHandler = countdownHandler;
		UpdateController.countdownRunnable = countdownRunnable;
		UpdateController.promptionInfoAlertDialog = promptDialog;
		SUSUtils.setPromptDialogShowing(true);
		promptDialog.show();
		// The first tick comes 1500 ms after the dialog is shown.
		countdownHandler.postDelayed(countdownRunnable, 1500);
	}
}
