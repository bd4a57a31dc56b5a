/*
 * Shows only the number-input dialog and no layout of its own. The dialog reports to handler, and
 * its dismissal finishes the activity.
 */
package com.lenovo.safecenter.lenovoAntiSpam.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antispam.ui.NumberInputLauncher;
import com.lenovo.safecenter.utils.FileSizeUtils;

/**
 * Puts a number typed by hand on the local black list of the "type" extra (1 calls, 0 SMS): the
 * number dialog over the list screen, closed with the dialog.
 */
public class HandBlackActivity extends Activity {
	/**
	 * Set in onCreate before the dialog opens, and read later by handler.
	 */
	private int type;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 gets the success toast; every other message is ignored.
			if (msg.what == 1) {
				Toast.makeText(HandBlackActivity.this, R.string.antispamlocalblack_successNotice, Toast.LENGTH_SHORT).show();
				// Only additions to the call list are broadcast, matching
				// ManLocalBlackAddActivity.
				if (type == 1) {
					FileSizeUtils.notifyChange(HandBlackActivity.this, "com.lenovo.antispam.blackperson.change");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 1, the call list.
		type = getIntent().getIntExtra("type", 1);
		// The dismiss listener finishes the activity however the dialog closes, and no result is
		// set.
		new NumberInputLauncher().launch(this, true, type, 0, handler).setOnDismissListener(
				new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
	}
}
