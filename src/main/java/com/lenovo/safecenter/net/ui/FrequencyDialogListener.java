/*
 * Confirm handler for the default-card choice. It turns defaultCardIndex into a SIM slot, saves
 * alert settings, refreshes cardItem's description, and queues a reapply of the network monitor
 * policy.
 */
package com.lenovo.safecenter.net.ui;

import android.content.DialogInterface;

import zenderen.modulelib.netmonitor.task.NetMonitorHelper;

class FrequencyDialogListener implements android.content.DialogInterface.OnClickListener {
    final NetSetting netSetting;

    FrequencyDialogListener(NetSetting netSetting) {
        this.netSetting = netSetting;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Index 0 stores slot -1, index 1 stores slot 0, and any other index stores slot 1.
        if (this.netSetting.defaultCardIndex == 0) {
            this.netSetting.simSetting.setSimSlot(-1);
        }else{
            if (this.netSetting.defaultCardIndex == 1) {
                this.netSetting.simSetting.setSimSlot(0);
            }else {
                this.netSetting.simSetting.setSimSlot(1);
            }
        }
        this.netSetting.trafficManager.saveAlertSettings(this.netSetting.context, this.netSetting.simSetting);
        this.netSetting.cardItem.setDesc2(this.netSetting.getDefaultCardName());
        // applyPolicy is queued on NetMonitorHelper's executor instead of running on the dialog's
        // thread, and only after the settings are saved.
        NetMonitorHelper.getExecutor().execute(new Runnable() {
            @Override
            public final void run() {
                FrequencyDialogListener.this.netSetting.netMonitor.applyPolicy(FrequencyDialogListener.this.netSetting.context);
            }
        });
    }
}
