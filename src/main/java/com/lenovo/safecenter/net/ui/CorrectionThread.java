/*
 * Runs a traffic correction for one SIM off the UI thread. It builds a TrafficCorrectionConfig
 * from the SIM's stored province, city, carrier and brand, hands it to the
 * TrafficCorrectionManager, and collects results into a list. When at least one result comes back,
 * only the first is broadcast with its SMS address, message and the SIM slot. NetSetting's
 * messageHandler then gets empty message 0.
 */
package com.lenovo.safecenter.net.ui;

import android.content.Intent;

import com.lenovo.safecenter.net.traffic.OperatorPrefs;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.network.CorrectionDataInfo;
import com.tencent.tmsecure.module.network.TrafficCorrectionConfig;
import com.tencent.tmsecure.module.network.TrafficCorrectionManager;

import java.util.ArrayList;

import zenderen.modulelib.sim.SimcardInfo;

class CorrectionThread extends Thread {
    final NetSetting netSetting;
    final SimcardInfo simInfo;

    CorrectionThread(NetSetting netSetting, SimcardInfo simcardInfo) {
        this.netSetting = netSetting;
        this.simInfo = simcardInfo;
    }

    @Override
    public final void run() {
        OperatorPrefs prefs = OperatorPrefs.create(this.netSetting.context, simInfo);
        TrafficCorrectionConfig config = new TrafficCorrectionConfig(prefs.getProvince(),
                prefs.getCity(), prefs.getCarry(), prefs.getBrand());
        TrafficCorrectionManager mTcMgr = ManagerCreator.getManager(TrafficCorrectionManager.class);
        // The config is set before startCorrection so the correction runs with this SIM's operator
        // data.
        mTcMgr.setConfig(config);
        ArrayList<CorrectionDataInfo> infoList = new ArrayList<CorrectionDataInfo>();
        // startCorrection fills infoList in place; if it stays empty, nothing is broadcast and the
        // handler gets no message.
        mTcMgr.startCorrection(infoList);
        if (infoList.size() > 0) {
            CorrectionDataInfo dataInfo = infoList.get(0);
            Intent intent = new Intent();
            intent.setAction("com.lenovo.safecenter.net.traffic.correctchanged");
            intent.putExtra("sms_address", dataInfo.getAddress());
            intent.putExtra("sms_content", dataInfo.getMessage());
            intent.putExtra("sim_slot", simInfo.getSlot());
            this.netSetting.sendBroadcast(intent);
            this.netSetting.messageHandler.sendEmptyMessage(0);
        }
    }
}
