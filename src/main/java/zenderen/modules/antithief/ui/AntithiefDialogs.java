/*
 * Builds both anti-theft entry dialogs from one shared layout, with the mail flag choosing the
 * variant. create inflates the layout, sets the prompt, pre-fills the field with the value
 * AntiTheftManager currently holds and wires OK to the matching setter.
 */
package zenderen.modules.antithief.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antitheft.AntiTheftManager;
import com.lenovo.safecenter.dialog.CustomDialog;

/**
 * The safe-number and safe-mail dialogs of the anti-theft home screen. OK hands the entry to
 * AntiTheftManager and keeps the dialog open: the screen closes it when the result event comes.
 */
final class AntithiefDialogs {
	private final Activity activity;
	private final AntiTheftManager antiTheftManager;

	AntithiefDialogs(Activity activity) {
		this.activity = activity;
		this.antiTheftManager = AntiTheftManager.getInstance(activity);
	}

	CustomDialog createNumberDialog() {
		return create(R.string.safe_number_dialog_title, R.string.safe_number_prompt, false);
	}

	CustomDialog createMailDialog() {
		return create(R.string.safe_mail_dialog_title, R.string.safe_mail_prompt, true);
	}

	private CustomDialog create(int title, int prompt, final boolean mail) {
		// The view is inflated without a parent because the builder takes it as the dialog's
		// custom view.
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.antithief_item, null);
		((TextView) dialogView.findViewById(R.id.alert_dialog_title)).setText(prompt);
		final EditText input = (EditText) dialogView.findViewById(R.id.alert_dialog_edit);
		// Pre-filling with the stored value lets the user edit the current entry rather than
		// retype it.
		input.setText(mail ? antiTheftManager.getSafeMail() : antiTheftManager.getSafeNumber());
		return new CustomDialog.DialogBuilder(activity)
				.setTitle(title)
				.setCustomView(dialogView)
				.setPositiveButtonNoDismiss(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mail) {
							antiTheftManager.setSafeMail(input.getText().toString());
						} else {
							antiTheftManager.setSafeNumber(input.getText().toString());
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
