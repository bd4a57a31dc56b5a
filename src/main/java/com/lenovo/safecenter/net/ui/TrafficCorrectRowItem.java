/*
 * A settings-list row of type 3 that keeps its TrafficCorrectSetting screen and, when clicked,
 * passes control to that screen's access$1300; binding and the action button change nothing.
 */
package com.lenovo.safecenter.net.ui;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;

/**
 * List item of type 3 whose only behaviour is a click, which is forwarded to the owning settings
 * screen; bind and action do nothing.
 */
final class TrafficCorrectRowItem extends ListItem {
    /**
     * Set once by the constructor; it is the row's only way back to its screen.
     */
    final TrafficCorrectSetting owner;

    TrafficCorrectRowItem(TrafficCorrectSetting trafficCorrectSetting, CharSequence title, CharSequence summary, ActionListAdapter adapter) {
        super(3, title, summary, adapter);
        owner = trafficCorrectSetting;
    }

    @Override
    public final void onBind() {
    }

    @Override
    public final void onClick() {
        TrafficCorrectSetting.access$1300(owner);
    }

    @Override
    public final void onAction() {
    }
}
