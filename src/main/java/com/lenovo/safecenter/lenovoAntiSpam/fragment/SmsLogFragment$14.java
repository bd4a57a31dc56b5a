package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.view.View;

final class SmsLogFragment$14 implements View.OnClickListener {
    final SmsLogFragment fragment;

    SmsLogFragment$14(SmsLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.tipLayout.setVisibility(8);
    }
}
