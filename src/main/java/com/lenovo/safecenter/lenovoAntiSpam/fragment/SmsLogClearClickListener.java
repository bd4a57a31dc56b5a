/*
 * Clear button of the SMS log: it asks for confirmation through showClearLogsDialog only when
 * there are logs, so an empty list gets no dialog.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.view.View;

import com.lenovo.safecenter.R;

final class SmsLogClearClickListener implements View.OnClickListener {
    final SmsLogFragment fragment;

    SmsLogClearClickListener(SmsLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (this.fragment.logs.size() > 0) {
            this.fragment.showClearLogsDialog(this.fragment.getString(R.string.clearLogsConfirm));
        }

    }
}
