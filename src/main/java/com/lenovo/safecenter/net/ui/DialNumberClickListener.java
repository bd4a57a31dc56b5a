package com.lenovo.safecenter.net.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the current SIM operator's service number through a VIEW intent on a tel: URI, e.g. "tel:10086".
 */
class DialNumberClickListener implements View.OnClickListener {
    final NetSetting netSetting;

    DialNumberClickListener(NetSetting netSetting) {
        this.netSetting = netSetting;
    }

    @Override
    public final void onClick(View view) {
        String phoneNumber = this.netSetting.getServiceNumber(this.netSetting.simInfo);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        this.netSetting.startActivity(intent);
    }
}
