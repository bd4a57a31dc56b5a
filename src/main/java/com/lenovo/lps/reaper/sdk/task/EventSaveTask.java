package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.event.Event;
import com.lenovo.lps.reaper.sdk.storage.EventStorage;
import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

/**
 * Saves an event to local storage once the storage meta data is loaded.
 */
public class EventSaveTask implements Runnable {
    /**
     * the local config manager.
     */
    protected ConfigManager localConfig;
    /**
     * the event storage.
     */
    protected EventStorage eventStorage;
    /**
     * the event to be saved.
     */
    protected Event event;
    /**
     * the task factory.
     */
    protected TaskFactory taskFactory;

    public void run() {
        //Make sure meta data is loaded
        while (!eventStorage.isDaoSet()) {
            try {
                SdkLog.logInfo("EventSaveTask", "waiting for meta loading");
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("EventSaveTask", "InterruptedException"
						+ " when waiting meta loading.");
            }
        }
        prepare();

        eventStorage.addEvent(event);

        // In non-server mode, dispatch a report task for the event's priority
        // right after saving.
        if (Connectivity.NetworkState.isNetworkOk() && !localConfig.isServerEnabled()) {
            TaskHandler.getInstance().dispatch(2, taskFactory.createEventReportTask(event
                    .getPriority()));
        }
    }

    /**
     * template method for child to override to do some preparing.
     */
    protected void prepare() {

    }

    /**
     * set the local config.
     * 
     * @param config the config.
     */
    public final void setLocalConfig(final ConfigManager config) {
        this.localConfig = config;
    }

    /**
     * set the event storage.
     * 
     * @param eventStorage the event storage.
     */
    public final void setEventStorage(final EventStorage eventStorage) {
        this.eventStorage = eventStorage;
    } 

    /**
     * set the event to be saved to local storage.
     * 
     * @param event the event to be saved.
     */
    public final void setEvent(final Event event) {
        this.event = event;
    }
    
    /**
     * set the Task Factory.
     * @param taskFactory the taskFactory.
     */
    public final void setTaskFactory(final TaskFactory taskFactory) {
        this.taskFactory = taskFactory;
    }
}
