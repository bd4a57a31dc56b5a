/*
 * Confirm button that passes value to SmsLogFragment.removeFromLocalBlack with the activity as
 * context, then shows a short itemConfirmed toast.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lenovo.safecenter.R;

final class SmsLogRemoveFromBlackListener implements DialogInterface.OnClickListener {
    final String value;

    final SmsLogFragment fragment;

    SmsLogRemoveFromBlackListener(SmsLogFragment fragment, String s) {
        this.fragment = fragment;
        this.value = s;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SmsLogFragment.removeFromLocalBlack(this.fragment.getActivity(), this.value);
        Toast.makeText(this.fragment.getActivity(), R.string.itemConfirmed, 0).show();
    }
}
