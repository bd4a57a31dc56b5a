/*
 * Builds the dialog from the numberInputDialog layout. When editing, it prefills the fields from
 * the local black list. It checks the typed number on confirm and writes through the provider.
 */
package com.lenovo.safecenter.antispam.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antispam.utils.DataBaseUtil;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.utils.FileSizeUtils;

/**
 * The dialog that puts a number typed by hand on the local black list, or changes the number and
 * name of the entry of an id. The list type of a new entry is the mode (1 calls, 0 SMS). A number
 * that is empty, not a phone number, on the black list already or on the white list is refused
 * with a toast; otherwise the entry is stored and the handler gets message 1 (reload the list).
 */
public class NumberInputLauncher {

	/** Shows the dialog, which is returned for the caller to follow. */
	public CustomDialog launch(final Activity activity, final boolean isAdd, final int mode, final int id,
			final Handler handler) {
		// Inflated without a parent, because the dialog hosts the view.
		View view = LayoutInflater.from(activity).inflate(R.layout.numberInputDialog, null);
		final EditText number = (EditText) view.findViewById(R.id.numberInput);
		final EditText name = (EditText) view.findViewById(R.id.nameInput);
		((TextView) view.findViewById(R.id.numberLabel)).setText(R.string.numberLabel);
		((TextView) view.findViewById(R.id.nameLabel)).setText(isAdd ? R.string.addNameLabel : R.string.editNameLabel);
		// The number field opens the number keypad.
		number.setInputType(InputType.TYPE_CLASS_NUMBER);
		name.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// When editing, the whole list is scanned and the entry with a matching id fills both
		// fields. If the id is found nowhere, the fields stay empty.
		if (!isAdd) {
			for (BlackInfo info : DataBaseUtil.getLocalBlackList(activity)) {
				if (info.getId() == id) {
					number.setText(info.getPhoneNumber());
					name.setText(info.getName());
				}
			}
		}
		return new CustomDialog.DialogBuilder(activity).setTitle(isAdd ? R.string.addNumberTitle : R.string.editNumberTitle)
				.setCustomView(view).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String typed = number.getText().toString().trim();
						int refused = 0;
						// Checks run in order, and only the first refusal is shown as a toast.
						if (typed.length() == 0) {
							refused = R.string.numberEmpty;
						} else if (!TextUtils.isDigitsOnly(typed) && !Patterns.PHONE.matcher(typed).matches()) {
							refused = R.string.invalidNumber;
						} else if (DataBaseUtil.holds(DataBaseUtil.getLocalBlackList(activity), typed, isAdd ? -1 : id)) {
							refused = R.string.numberInBlackList;
						} else if (DataBaseUtil.isExistsInWhiteList(activity, typed)) {
							refused = R.string.numberInWhiteList;
						}
						if (refused != 0) {
							Toast.makeText(activity, refused, Toast.LENGTH_SHORT).show();
							return;
						}
						// An empty name is stored as null.
						String person = name.getText().toString().trim();
						// The number is stored as typed in phonenumber and normalized in
						// realnumber.
						ContentValues values = DataBaseUtil.person(typed, FileSizeUtils.normalizeNumber(typed),
								person.length() == 0 ? null : person);
						if (isAdd) {
							// A new entry is marked never reported (isupload 0) with intercepttype
							// 1. An edit only changes the number and name fields.
							values.put("type", mode);
							values.put("isupload", 0);
							values.put("intercepttype", 1);
							activity.getContentResolver().insert(DataBaseUtil.LOCAL_BLACK, values);
						} else {
							activity.getContentResolver().update(DataBaseUtil.LOCAL_BLACK, values, "_id=?",
									new String[] { String.valueOf(id) });
						}
						// Sent only after the insert or update succeeds, so the listening page
						// reloads with the new data.
						handler.sendEmptyMessage(1);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					// Cancel writes nothing and sends no message.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
