/*
 * Dialog click handler that does nothing on click; the stored NetSetting reference goes unread by
 * this class.
 */
package com.lenovo.safecenter.net.ui;

import android.content.DialogInterface;

class NoopDialogListener2 implements android.content.DialogInterface.OnClickListener {
    final NetSetting netSetting;

    NoopDialogListener2(NetSetting netSetting) {
        this.netSetting = netSetting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
