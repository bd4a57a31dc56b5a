/*
 * Shows one two-button dialog and has no layout of its own. Only the positive button starts the
 * library update; the negative button just dismisses.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.utils.WflUtils;

/**
 * Tells that newer virus and black-list libraries are there and updates them on request; the
 * screen closes with the dialog.
 */
public class labUpdateDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomDialog dialog = new CustomDialog.DialogBuilder(this).setTitle(R.string.update_dialog_title)
				.setMessage(R.string.has_new_update_lab_note_text)
				.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Runs in the click handler, before the dismissal finishes the activity.
						WflUtils.startServiceUpdateLab(labUpdateDialogActivity.this);
					}
				}).setNegativeButton(R.string.cancel, null).create();
		// Any dismissal, by either button or by back, finishes the activity, so no empty screen is
		// left behind.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
}
