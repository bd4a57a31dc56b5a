/*
 * Toggle row that flips simSetting's fixed flag when bound. It broadcasts the new value on the
 * FLOW_FIX action, stores it, saves alert settings, then updates the toggle on
 * NetSetting.dataItem.
 */
package com.lenovo.safecenter.net.ui;

import android.content.Intent;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;

class FlowFixItem extends ListItem {
    final NetSetting netSetting;

    FlowFixItem(NetSetting netSetting, CharSequence title, CharSequence desc, ActionListAdapter adapter) {
        super(2, title, desc, adapter);
        this.netSetting = netSetting;
    }

    @Override
    public final void onAction() {
    }

    @Override
    public final void onBind() {
        // The old state picks the branch, and the broadcast extra and the stored flag both get its
        // inverse, e.g. an old value of true sends FIX=false.
        boolean isOnPreState = this.netSetting.simSetting.isFixed();
        if (isOnPreState) {
            Intent intent = new Intent("com.lenovo.safecenter.FLOW_FIX");
            intent.putExtra("com.lenovo.safecenter.FLOW_FIX.FIX", false);
            this.netSetting.sendBroadcast(intent);
            this.netSetting.simSetting.setFixed(false);
        } else {
            Intent intent = new Intent("com.lenovo.safecenter.FLOW_FIX");
            intent.putExtra("com.lenovo.safecenter.FLOW_FIX.FIX", true);
            this.netSetting.sendBroadcast(intent);
            this.netSetting.simSetting.setFixed(true);
        }
        this.netSetting.trafficManager.saveAlertSettings(this.netSetting.context, this.netSetting.simSetting);
        // The toggle shows the inverse of the old state, which matches the value just saved.
        this.netSetting.updateToggle(this.netSetting.dataItem, isOnPreState ? false : true);
    }

    @Override
    public final void onClick() {
    }
}
