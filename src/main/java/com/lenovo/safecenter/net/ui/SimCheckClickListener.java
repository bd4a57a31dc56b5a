package com.lenovo.safecenter.net.ui;

import android.view.View;
import android.widget.Toast;

import com.lenovo.safecenter.R;

import zenderen.modulelib.netmonitor.task.NetworkUtil;

/**
 * Starts the operator traffic query for the current SIM only while some network is connected; otherwise it only
 * reports the network as unavailable.
 */
class SimCheckClickListener implements View.OnClickListener {
    final NetSetting netSetting;

    SimCheckClickListener(NetSetting netSetting) {
        this.netSetting = netSetting;
    }

    @Override
    public final void onClick(View view) {
        if (NetworkUtil.isAnyNetworkConnected(this.netSetting.context)) {
            Toast.makeText(this.netSetting.context, R.string.network_available, 0).show();
            this.netSetting.startTrafficQuery(this.netSetting.simInfo);
            return;
        }
        Toast.makeText(this.netSetting.context, R.string.network_unavailable, 0).show();
    }
}
