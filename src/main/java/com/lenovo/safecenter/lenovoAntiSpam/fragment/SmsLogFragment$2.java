package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.content.DialogInterface;

final class SmsLogFragment$2 implements DialogInterface.OnClickListener {
    final SmsLogFragment fragment;

    SmsLogFragment$2(SmsLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
