/*
 * Bound toggle for the auto-notify flag. With a SIM present, it inverts the flag, saves the
 * auto-correct settings and updates NetSetting.autoCorrectItem.
 */
package com.lenovo.safecenter.net.ui;

import android.widget.Toast;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;
import com.lenovo.safecenter.R;

/**
 * Toggle row that flips the auto-notify flag in trafficSetting, not in simSetting.
 */
class SmsToggleItem extends ListItem {
    final NetSetting netSetting;

    SmsToggleItem(NetSetting netSetting, CharSequence title, ActionListAdapter adapter) {
        super(2, title, null, adapter);
        this.netSetting = netSetting;
    }

    @Override
    public final void onAction() {
    }

    @Override
    public final void onBind() {
        // The flag is read before the SIM check; with no SIM, only a toast shows and nothing
        // changes.
        boolean correctFlag = this.netSetting.trafficSetting.isAutoNotify();
        if (this.netSetting.simInfo == null) {
            Toast.makeText(this.netSetting.context, R.string.no_sim_card, 0).show();
            return;
        }

        this.netSetting.trafficSetting.setAutoNotify(!correctFlag);
        // The flag lives in trafficSetting, so it is saved with saveAutoCorrectSettings.
        this.netSetting.trafficManager.saveAutoCorrectSettings(this.netSetting.context, this.netSetting.trafficSetting);
        this.netSetting.updateToggle(this.netSetting.autoCorrectItem, !correctFlag);
    }

    @Override
    public final void onClick() {
    }
}
