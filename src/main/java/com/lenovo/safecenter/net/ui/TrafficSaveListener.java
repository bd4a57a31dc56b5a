/*
 * Confirm handler that stores an SMS address and message in trafficSetting and saves the
 * auto-correct settings. The message text is read from usedEdit and the address from balanceEdit.
 */
package com.lenovo.safecenter.net.ui;

import android.content.DialogInterface;
import android.widget.Toast;
import com.lenovo.safecenter.R;


class TrafficSaveListener implements android.content.DialogInterface.OnClickListener {
    final NetSetting netSetting;

    TrafficSaveListener(NetSetting netSetting) {
        this.netSetting = netSetting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String content = this.netSetting.usedEdit.getText().toString();
        String address = this.netSetting.balanceEdit.getText().toString();
        // Both fields must be non-empty; if either is blank, a toast shows and nothing is stored
        // or saved.
        if ((content == null) || ("".equals(content)) || (address == null) || ("".equals(address))) {
            Toast.makeText(this.netSetting.context, R.string.sms_fields_empty, 0).show();
            return;
        }
        this.netSetting.trafficSetting.setSmsAddress(address);
        this.netSetting.trafficSetting.setSmsMessage(content);
        this.netSetting.trafficManager.saveAutoCorrectSettings(this.netSetting.context, this.netSetting.trafficSetting);
    }
}
