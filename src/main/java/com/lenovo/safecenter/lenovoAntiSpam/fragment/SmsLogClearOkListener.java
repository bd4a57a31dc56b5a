/*
 * Confirm button of the clear-logs dialog: the fragment's clearAllLogs runs first, then a short
 * toast (duration 0 is Toast.LENGTH_SHORT) reports that the logs are cleared.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lenovo.safecenter.R;

final class SmsLogClearOkListener implements DialogInterface.OnClickListener {
    final SmsLogFragment fragment;

    SmsLogClearOkListener(SmsLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.clearAllLogs();
        Toast.makeText(this.fragment.getActivity(), R.string.logsCleared, 0).show();
    }
}
