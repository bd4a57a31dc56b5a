package com.lenovo.safecenter.amg.ui;

import android.view.View;
import android.widget.CheckBox;

import com.lenovo.safecenter.amg.base.AppItem;

/**
 * Select-all checkbox for the system list. It changes both the items' checked flags and the
 * systemSelected map.
 */
final class SelectAllListener implements View.OnClickListener {
    final AppsFreezeActivity activity;

    SelectAllListener(final AppsFreezeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Clicks from views that are not a CheckBox are ignored.
        if (v instanceof CheckBox) {
            if (((CheckBox) v).isChecked()) {
                for (int i = 0; i < this.activity.systemAppInfos.size(); i++) {
                    String packageName = ((AppItem) this.activity.systemAdapter.getApps()
                            .get(i)).appInfo.packageName;
                    AppItem item = (AppItem) this.activity.systemAdapter.getApps().get(i);
                    item.checked = true;
                    this.activity.systemSelected.put(packageName, item);
                }
            } else {
                // Unchecking only empties the map. The items' checked flags keep their values.
                this.activity.systemSelected.clear();
            }
            // Message 2 is sent after both checking and clearing, so the handler sees every
            // selection change.
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(2));
        }
    }
}
