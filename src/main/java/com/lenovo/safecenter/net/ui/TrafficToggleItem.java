/*
 * Toggle row that inverts simSetting's close-network flag when bound. It saves alert settings,
 * mirrors the new value in ActivityTracker's raw flag and shows it on NetSetting.rawItem.
 */
package com.lenovo.safecenter.net.ui;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;
import com.lenovo.safecenter.utils.ActivityTracker;

/**
 * List row whose onBind flips the close-network flag. onAction and onClick do nothing.
 */
class TrafficToggleItem extends ListItem {
    final NetSetting netSetting;

    TrafficToggleItem(NetSetting netSetting, CharSequence title, CharSequence desc, ActionListAdapter adapter) {
        super(2, title, desc, adapter);
        this.netSetting = netSetting;
    }

    @Override
    public final void onAction() {
    }

    @Override
    public final void onBind() {
        // enabled holds the new value, the inverse of the stored one, e.g. a stored false gives
        // true.
        boolean enabled = !this.netSetting.simSetting.isCloseNetwork();
        this.netSetting.simSetting.setCloseNetwork(enabled);
        // The value is persisted before ActivityTracker and the toggle are updated.
        this.netSetting.trafficManager.saveAlertSettings(this.netSetting.context, this.netSetting.simSetting);
        ActivityTracker.setRawEnabled(enabled, this.netSetting.context);
        this.netSetting.updateToggle(this.netSetting.rawItem, enabled);
    }

    @Override
    public final void onClick() {
    }
}
