/*
 * Cancel button of the clear-logs dialog: it does nothing, so the logs are kept and the dialog
 * simply closes.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.content.DialogInterface;

final class SmsLogClearCancelListener implements DialogInterface.OnClickListener {
    final SmsLogFragment fragment;

    SmsLogClearCancelListener(SmsLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
