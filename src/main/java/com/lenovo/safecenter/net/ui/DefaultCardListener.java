/*
 * Records the tapped choice index in NetSetting.defaultCardIndex without saving;
 * FrequencyDialogListener later maps that index to a SIM slot.
 */
package com.lenovo.safecenter.net.ui;

import android.content.DialogInterface;

class DefaultCardListener implements android.content.DialogInterface.OnClickListener {
    final NetSetting netSetting;

    DefaultCardListener(NetSetting netSetting) {
        this.netSetting = netSetting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.netSetting.defaultCardIndex = which;
    }
}
