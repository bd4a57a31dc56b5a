package com.lenovo.safecenter.net.ui;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;

/**
 * List row that opens the daily-quota dialog on click. Binding and the action hook do nothing.
 */
class CostItem extends ListItem {
    final NetSetting netSetting;

    CostItem(NetSetting netSetting, CharSequence title, CharSequence desc, ActionListAdapter adapter) {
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
        this.netSetting.showDailyQuotaDialog();
    }
}
