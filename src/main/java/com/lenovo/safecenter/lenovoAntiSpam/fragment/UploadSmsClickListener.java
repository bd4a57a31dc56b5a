/*
 * Opens the UpLoadSMS screen from the SMS log; the intent uses the fragment's activity as context,
 * so the fragment must be attached when the click comes.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.content.Intent;
import android.view.View;

import com.lenovo.safecenter.lenovoAntiSpam.newview.UpLoadSMS;

final class UploadSmsClickListener implements View.OnClickListener {
    final SmsLogFragment fragment;

    UploadSmsClickListener(SmsLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), UpLoadSMS.class));
    }
}
