/*
 * Dialog click handler whose onClick ignores the button and index; it keeps a NetSetting reference
 * but never reads it.
 */
package com.lenovo.safecenter.net.ui;

import android.content.DialogInterface;

class NoopDialogListener implements android.content.DialogInterface.OnClickListener {
    final NetSetting netSetting;

    NoopDialogListener(NetSetting netSetting) {
        this.netSetting = netSetting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
