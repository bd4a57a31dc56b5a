/*
 * Stores the tapped list index in NetSetting.frequencyIndex; nothing is saved or checked here, so
 * whatever reads that field later applies it.
 */
package com.lenovo.safecenter.net.ui;

import android.content.DialogInterface;

class FrequencyIndexListener implements android.content.DialogInterface.OnClickListener {
    final NetSetting netSetting;

    FrequencyIndexListener(NetSetting netSetting) {
        this.netSetting = netSetting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.netSetting.frequencyIndex = which;
    }
}
