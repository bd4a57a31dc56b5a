/*
 * Dialog click handler with an empty onClick; it holds a NetSetting reference that this class
 * never reads.
 */
package com.lenovo.safecenter.net.ui;

import android.content.DialogInterface;

class NoopDialogListener3 implements android.content.DialogInterface.OnClickListener {
    final NetSetting netSetting;

    NoopDialogListener3(NetSetting netSetting) {
        this.netSetting = netSetting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
