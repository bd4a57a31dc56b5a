/*
 * List row whose click opens the correction settings for NetSetting's current simInfo; binding and
 * the action hook do nothing, and it passes 3 to ListItem like the other click-only rows.
 */
package com.lenovo.safecenter.net.ui;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;

class CardItem extends ListItem {
    final NetSetting netSetting;

    CardItem(NetSetting netSetting, CharSequence title, CharSequence desc, ActionListAdapter adapter) {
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
        this.netSetting.openCorrectSetting(this.netSetting.simInfo);
    }
}
