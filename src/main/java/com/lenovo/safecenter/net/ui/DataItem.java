package com.lenovo.safecenter.net.ui;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;

/**
 * List row that opens the month-usage dialog on click. Binding and the action hook do nothing.
 */
class DataItem extends ListItem {
    final NetSetting netSetting;

    DataItem(NetSetting netSetting, CharSequence title, CharSequence desc, ActionListAdapter adapter) {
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
        this.netSetting.showMonthUsageDialog();
    }
}
