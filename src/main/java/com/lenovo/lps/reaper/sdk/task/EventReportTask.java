package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.event.Event;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.storage.EventStorage;
import com.lenovo.lps.reaper.sdk.monitor.Constants.LevelConfig.Level;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

/***
 * The task used for reporting events from local storage to server.
 */
public final class EventReportTask extends HttpRequestTask {

    // ReportManager manage real actions of reporting
    private ReportManager reportManager;

    // get report configuration
    private ServerConfigStorage serverConfig;

    // priority of events need to be reported
    private Level priority;

    // get events from local storage
    private EventStorage eventStorage;

    @Override
    public final void doExecute() {
        dispatch(priority);
    }

    /***
     * Calls ReportManager's method to report if conditions met. Recursive while
     * events were reported and there are still more than setting.
     * 
     * @param level priority of the events to report
     */
    private void dispatch(Level level) {
        try {
            int reportedCount = 0;
            if (reportManager.isNetworkAvailable()) {
                if (serverConfig.isDispatchEnabled(level)) {
                    if (hasEnoughEvents(level)) {

                        // Gets events from local storage
                        Event[] events = eventStorage.getEvents(level);

                        // Sends events to ReportManager to do network
                        reportedCount = reportManager.postEvents(events);

                        // Delete reported events from local storage
                        eventStorage.deleteEvents(reportedCount, level);

                        if (reportedCount == 0) {
                            SdkLog.logInfo("EventReportTask",
                            "no reported event.");
                        }

                    } else {
                        SdkLog.logInfo("EventReportTask",
                        "current number of events is not enough.");
                    }
                } else {
                    SdkLog.logInfo("EventReportTask",
                    "not ready for reporting.");
                }
                if (reportedCount > 0 && hasEnoughEvents(level) && reportManager.isWifiAvailable()) {
                    dispatch(level);
                }
            }
        } catch (Exception e) {
            Log.e("EventReportTask", "some error occured when dispatch. " + e.getMessage());
        }
    }

    /**
     * Check whether there are enough events to report.
     * 
     * @param level priority of the events to count
     * @return true if there are enough events in local storage
     */
    private boolean hasEnoughEvents(Level level) {
        return (eventStorage.countEvents(level) >= serverConfig
                .getDispatchNum(level));
    }

    /***
     * Sets priority of reporting events
     * 
     * @param priority priority of reporting events
     */
    public final void setPriority(Level priority) {
        this.priority = priority;
    }

    /***
     * Sets report manager
     * 
     * @param reportManager report manager
     */
    public final void setReportManager(ReportManager reportManager) {
        this.reportManager = reportManager;
    }

    /***
     * Sets the instance got report configuration
     * 
     * @param config the instance got report configuration
     */
    public final void setServerConfig(ServerConfigStorage config) {
        this.serverConfig = config;
    }

    /**
     * set the event storage instance.
     * 
     * @param eventStorage the instance of Event storage
     */
    public final void setEventStorage(EventStorage eventStorage) {
        this.eventStorage = eventStorage;
    }

}
