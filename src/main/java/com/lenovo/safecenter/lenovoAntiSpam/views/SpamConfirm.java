/*
 * Shows a single-choice dialog of mark types. Choosing one saves a SignCall with the number, the
 * type, the call length and the current time, returns result 2 and finishes; the cancel button or
 * back finishes without setting a result.
 */
package com.lenovo.safecenter.lenovoAntiSpam.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.SignCall;

/**
 * Marks the number of the "number" extra: the user picks what the caller was, and the mark is
 * kept on this device with the call's length in seconds ("wastetime"). The caller gets result 2
 * with the number in "addsign".
 */
public class SpamConfirm extends Activity {
	/** The mark types in the order of the choices (the sign lists' type labels). */
	private static final int[] TYPES = { 1, 2, 3, 11, 12, 13, 7, 8 };
	/**
	 * LABELS runs parallel to TYPES, index for index: the dialog's which index picks TYPES[which],
	 * so both arrays must keep the same length and order.
	 */
	private static final int[] LABELS = { R.string.sign_type_1, R.string.sign_type_2, R.string.sign_type_3,
			R.string.sign_type_11, R.string.sign_type_12, R.string.sign_type_13, R.string.sign_type_7,
			R.string.sign_type_8 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives null, which goes into the title and the saved mark as it is.
		final String number = getIntent().getStringExtra("number");
		// senders put the length as an int or a long
		Object length = getIntent().getExtras() == null ? null : getIntent().getExtras().get("wastetime");
		// Any Number is accepted and a long is cut down by intValue, so a long 75 becomes 75; a
		// missing extra or any other type gives 0.
		final int wasteTime = length instanceof Number ? ((Number) length).intValue() : 0;
		String[] labels = new String[LABELS.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = getString(LABELS[i]);
		}
		new CustomDialog.DialogBuilder(this).setTitle(getString(R.string.spam_confirm_title, number))
				.setSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SignCall call = new SignCall();
						call.setPhonenumber(number);
						call.setSmalltype(TYPES[which]);
						call.setCalltotal(wasteTime);
						// The add time is stored as the current time in milliseconds, as text.
						call.setAddtime(String.valueOf(System.currentTimeMillis()));
						AntiSpamDatabase database = new AntiSpamDatabase(SpamConfirm.this);
						database.saveSignCall(call);
						database.close();
						// Callers must test for 2, since this is neither RESULT_OK nor
						// RESULT_CANCELED; the other paths leave the default RESULT_CANCELED.
						setResult(2, new Intent().putExtra("addsign", number));
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).create().show();
	}
}
