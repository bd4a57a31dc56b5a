package com.lenovo.safecenter.net.ui;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;

/**
 * List row that opens the correction dialog on click. Other hooks do nothing.
 */
class ResetItem extends ListItem {
    final NetSetting netSetting;

    ResetItem(NetSetting netSetting, CharSequence title, ActionListAdapter adapter) {
        super(3, title, null, adapter);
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
        this.netSetting.showCorrectDialog();
    }
}
