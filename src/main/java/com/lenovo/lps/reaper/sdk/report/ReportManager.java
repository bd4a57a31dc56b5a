/*
 * Passes event batches and network checks to an HttpRequestHandler, which must be set through
 * setHttpRequestHandler before any other method is called.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.event.Event;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

public final class ReportManager {
   
    private HttpRequestHandler httpRequestHandler;
    
    public final int postEvents(Event[] events) {
        int off;
        // A null or empty array returns 0 without touching the handler; otherwise the handler's
        // return value is passed back unchanged.
        if (events != null && events.length != 0) {
            SdkLog.logInfo("ReportManager", "start postEvents");
            off = this.httpRequestHandler.postEvents(events);
        }
        else {
            off = 0;
        }
        return off;
    }
    
    public final void setHttpRequestHandler(HttpRequestHandler httpRequestHandler) {
        this.httpRequestHandler = httpRequestHandler;
    }
    
    public final boolean isNetworkAvailable() {
        return this.httpRequestHandler.isNetworkAvailable();
    }
    
    public final boolean isWifiAvailable() {
        return this.httpRequestHandler.isWifiAvailable();
    }
}
