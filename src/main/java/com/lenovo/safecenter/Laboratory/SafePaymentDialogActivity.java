/*
 * Reads the app name and the verdict from the starting intent and shows a single dialog whose
 * message depends on the verdict. The activity sets no layout of its own.
 */
package com.lenovo.safecenter.Laboratory;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;

/**
 * Safe payment's verdict on a payment app just opened (extras appname, safe): the genuine app, or
 * one whose signature is not its maker's. The screen closes with the dialog.
 */
public class SafePaymentDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("appname");
		// A missing "safe" extra defaults to false, so the counterfeit message is shown unless the
		// sender says otherwise.
		boolean safe = getIntent().getBooleanExtra("safe", false);
		CustomDialog dialog = new CustomDialog.DialogBuilder(this).setTitle(R.string.safepayment)
				.setMessage(getString(safe ? R.string.safepayment_genuine : R.string.safepayment_counterfeit, name))
				.setPositiveButton(R.string.ok, null).create();
		// Finishing on dismiss rather than only on the button also closes the screen when the
		// dialog is dismissed any other way, such as by back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
}
