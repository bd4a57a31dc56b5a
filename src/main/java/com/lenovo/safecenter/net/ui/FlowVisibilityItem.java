/*
 * Toggle row that flips simSetting's display flag when bound. It broadcasts the new visibility on
 * the FLOW_VISIBILITY action, mirrors it in ActivityTracker, saves alert settings and updates
 * NetSetting.smsItem's toggle.
 */
package com.lenovo.safecenter.net.ui;

import android.content.Intent;
import android.view.View;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;
import com.lenovo.safecenter.utils.ActivityTracker;

class FlowVisibilityItem extends ListItem {
    final NetSetting netSetting;

    FlowVisibilityItem(NetSetting netSetting, CharSequence title, CharSequence desc, ActionListAdapter adapter) {
        super(2, title, desc, adapter);
        this.netSetting = netSetting;
    }

    @Override
    public final void onAction() {
    }

    @Override
    public final void onBind() {
        boolean isOnPreState = this.netSetting.simSetting.isDisplayEnabled();
        // If the flag was on, the row hides: it sends View.GONE and clears the flag.
        if (isOnPreState) {
            Intent intent = new Intent("com.lenovo.safecenter.FLOW_VISIBILITY");
            intent.putExtra("com.lenovo.safecenter.FLOW_VISIBILITY.VISIBILITY", View.GONE);
            this.netSetting.sendBroadcast(intent);
            this.netSetting.simSetting.setDisplayEnabled(false);
            ActivityTracker.setFlowVisible(false, this.netSetting.context);
        } else {
            Intent intent = new Intent("com.lenovo.safecenter.FLOW_VISIBILITY");
            intent.putExtra("com.lenovo.safecenter.FLOW_VISIBILITY.VISIBILITY", View.VISIBLE);
            this.netSetting.sendBroadcast(intent);
            this.netSetting.simSetting.setDisplayEnabled(true);
            // Turning display on also rebroadcasts the stored fixed flag, unchanged, on FLOW_FIX,
            // so receivers get the current fixed state together with the visibility.
            boolean flowFixedFlagReal = this.netSetting.simSetting.isFixed();
            intent = new Intent("com.lenovo.safecenter.FLOW_FIX");
            intent.putExtra("com.lenovo.safecenter.FLOW_FIX.FIX", flowFixedFlagReal);
            this.netSetting.sendBroadcast(intent);
            ActivityTracker.setFlowVisible(true, this.netSetting.context);
        }
        // Saving comes after both branches, so the flipped flag is persisted in either case.
        this.netSetting.trafficManager.saveAlertSettings(this.netSetting.context, this.netSetting.simSetting);
        // smsItem gets the new state, the inverse of isOnPreState.
        this.netSetting.updateToggle(this.netSetting.smsItem, isOnPreState ? false : true);
    }

    @Override
    public final void onClick() {
    }
}
