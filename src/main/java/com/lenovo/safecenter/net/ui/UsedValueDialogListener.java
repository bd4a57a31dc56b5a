/*
 * Confirm handler for the month-usage dialog. It checks that the typed text is present and parses
 * as a float, then passes the original string, not the parsed number, to saveMonthUsage.
 */
package com.lenovo.safecenter.net.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;
import com.lenovo.safecenter.R;


class UsedValueDialogListener implements android.content.DialogInterface.OnClickListener {
    final NetSetting netSetting;
    final EditText input;

    UsedValueDialogListener(NetSetting netSetting, EditText editText) {
        this.netSetting = netSetting;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String number = this.input.getText().toString();
        // Empty input shows a long toast and returns without saving.
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(this.netSetting.context, R.string.input_empty, 1).show();
            return;
        }
        if (TextUtils.isEmpty(number)) {
            number = "-1";
        }
        try {
            // The parsed value is discarded and the parse only validates, e.g. "1.5" passes, while
            // "abc" throws and shows the invalid-number toast.
            Float.valueOf(number);
            this.netSetting.saveMonthUsage(number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(this.netSetting.context, R.string.invalid_number, 1).show();
        }
    }
}
