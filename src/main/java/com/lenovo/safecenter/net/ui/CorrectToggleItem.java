package com.lenovo.safecenter.net.ui;

import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;
import com.lenovo.safecenter.R;

/**
 * Toggle row for the correction flag. It needs a SIM to act.
 */
class CorrectToggleItem extends ListItem {
    final NetSetting netSetting;

    CorrectToggleItem(NetSetting netSetting, CharSequence title, ActionListAdapter adapter) {
        super(2, title, null, adapter);
        this.netSetting = netSetting;
    }

    @Override
    public final void onAction() {
    }

    @Override
    public final void onBind() {
        boolean correctFlag = this.netSetting.simSetting.isCorrectEnabled();
        // Without a SIM only a toast is shown, and nothing is changed or saved.
        if (this.netSetting.simInfo == null) {
            Toast.makeText(this.netSetting.context, R.string.no_sim_card, 0).show();
            return;
        }

        // When correction is off and simStateText is "-1", turning it on is refused. A restriction
        // is applied, the flag stays false, and the row shows the restricted icon.
        if ((!correctFlag) && ("-1".equals(this.netSetting.simStateText))) {
            this.netSetting.netSupport.applyRestriction(this.netSetting.simInfo, 3, this.netSetting.context);
            this.netSetting.simSetting.setCorrectEnabled(false);
            Drawable dra = this.netSetting.context.getResources().getDrawable(R.drawable.restricted_icon);
            this.netSetting.correctItem.setActionIcon(dra, true);
        }else {
            this.netSetting.simSetting.setCorrectEnabled(!correctFlag);
            this.netSetting.updateToggle(this.netSetting.correctItem, !correctFlag);
        }
        this.netSetting.trafficManager.saveConfig(this.netSetting.context, this.netSetting.simSetting);
    }

    @Override
    public final void onClick() {
    }
}
