/*
 * Dialog button that changes nothing; the dialog closes on its own and the black list stays as it
 * was.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.content.DialogInterface;

final class SmsLogKeepInBlackListener implements DialogInterface.OnClickListener {
    final SmsLogFragment fragment;

    SmsLogKeepInBlackListener(SmsLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
