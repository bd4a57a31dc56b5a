/*
 * Dialog button handler that turns the typed text into a daily quota, stores it in NetSetting's
 * simSetting, saves it through trafficManager, then rewrites costItem's second description line.
 */
package com.lenovo.safecenter.net.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import com.lenovo.safecenter.R;


/**
 * Saves the daily quota (MB) typed in input. The value -1 means unset.
 */
class BalanceDialogListener implements android.content.DialogInterface.OnClickListener {
    final NetSetting netSetting;
    final EditText input;

    BalanceDialogListener(NetSetting netSetting, EditText editText) {
        this.netSetting = netSetting;
        this.input = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String number = this.input.getText().toString();
        // Empty text or exactly "0" becomes the unset marker before any other cleanup.
        if ((TextUtils.isEmpty(number)) || ("0".equals(number))) {
            number = "-1";
        }
        // Leading zeros are stripped, e.g. "007" becomes "7"; "-1" starts with a minus sign, so it
        // is left alone.
        number = number.replaceAll("^(0+)", "");
        // input made only of zeros counts as unset
        if (TextUtils.isEmpty(number)) {
            number = "-1";
        }
        this.netSetting.simSetting.setDailyQuotaMb(Long.valueOf(number).longValue());
        this.netSetting.trafficManager.saveAlertSettings(this.netSetting.context, this.netSetting.simSetting);
        // The check uses the cleaned string, so the row shows the not-set text instead of "-1"
        // plus the unit.
        if ("-1".equals(number)) {
            this.netSetting.costItem.setDesc2(this.netSetting.getString(R.string.not_set));
            return;
        }
        this.netSetting.costItem.setDesc2(number + this.netSetting.getString(R.string.balance_unit));
    }
}
