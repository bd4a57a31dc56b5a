package com.lenovo.safecenter.net.ui;

import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;
import com.lenovo.safecenter.R;

/**
 * Toggle row for the traffic warning flag. It needs a SIM to act.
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
        boolean correctFlag = this.netSetting.simSetting.isWarningEnabled();
        // Without a SIM only a toast is shown, and nothing is changed or saved.
        if (this.netSetting.simInfo == null) {
            Toast.makeText(this.netSetting.context, R.string.no_sim_card, 0).show();
            return;
        }

        // When the warning is off and simStateText is "-1" (no monthly quota), turning it on is refused. The
        // monthly quota setup opens, the flag stays false, and the row shows the restricted icon.
        if ((!correctFlag) && ("-1".equals(this.netSetting.simStateText))) {
            this.netSetting.netSupport.startTrafficSetting(this.netSetting.simInfo, 3, this.netSetting.context);
            this.netSetting.simSetting.setWarningEnabled(false);
            Drawable dra = this.netSetting.context.getResources().getDrawable(R.drawable.restricted_icon);
            this.netSetting.correctItem.setActionIcon(dra, true);
        }else {
            this.netSetting.simSetting.setWarningEnabled(!correctFlag);
            this.netSetting.updateToggle(this.netSetting.correctItem, !correctFlag);
        }
        this.netSetting.trafficManager.saveAlertSettings(this.netSetting.context, this.netSetting.simSetting);
    }

    @Override
    public final void onClick() {
    }
}
