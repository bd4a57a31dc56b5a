package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

/**
 * Base class of the tasks that send requests to the server. The request is
 * only executed when traffic is permitted and the network is ok.
 */
public abstract class HttpRequestTask implements Runnable {

    public void run() {
        if (!AnalyticsTracker.getInstance().isEnabled()) {
            SdkLog.logInfo("AbstractReaperHttpRequestTask",
                    "traffic is not permitted.");
            return;
        }
        if (!Connectivity.NetworkState.isNetworkOk()) {
            SdkLog.logInfo("AbstractReaperHttpRequestTask",
                "network is not ok.");
            return;
        }
        doExecute();
    }

    protected abstract void doExecute();
}
