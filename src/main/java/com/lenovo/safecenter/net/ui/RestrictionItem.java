package com.lenovo.safecenter.net.ui;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;

/**
 * List row that opens the monthly quota setup for the current SIM on click, using the same call
 * CorrectToggleItem makes.
 */
class RestrictionItem extends ListItem {
    final NetSetting netSetting;

    RestrictionItem(NetSetting netSetting, CharSequence title, CharSequence desc, ActionListAdapter adapter) {
        super(3, title, desc, adapter);
        this.netSetting = netSetting;
    }

    @Override
    public final void onAction() {
    }

    @Override
    public final void onBind() {
    }

    @Override
    public final void onClick() {
        this.netSetting.netSupport.startTrafficSetting(this.netSetting.simInfo, 3, this.netSetting.context);
    }
}
