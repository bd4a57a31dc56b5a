/*
 * Hides the fragment's tip bar on click; 8 is View.GONE, so the bar also gives up its space in the
 * layout.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.view.View;

final class SmsLogTipClickListener implements View.OnClickListener {
    final SmsLogFragment fragment;

    SmsLogTipClickListener(SmsLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.tipLayout.setVisibility(8);
    }
}
