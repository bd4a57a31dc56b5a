/*
 * Builds and wires the analytics SDK's shared components once: configuration, server-config
 * storage, the message manager, a report manager with its HTTP handler, event storage backed by a
 * DAO with file storage and a session listener, and the task factory that links them. init must
 * run before the getters return non-null values; AnalyticsTrackerCore calls it and then reads the
 * config, queue manager and scheduler. Besides wiring, init queues a read of an assigned device
 * id, queues a server-config fetch when the network is up, and registers a receiver that refreshes
 * network state on each connectivity change.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.report.HttpRequestHandler;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.storage.EventDao;
import com.lenovo.lps.reaper.sdk.storage.EventStorage;
import com.lenovo.lps.reaper.sdk.storage.FileStorage;
import com.lenovo.lps.reaper.sdk.storage.SessionListener;
import com.lenovo.lps.reaper.sdk.message.MsgManager;
import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;
import com.lenovo.lps.reaper.sdk.task.DeviceIdSyncTask;
import com.lenovo.lps.reaper.sdk.task.ReadAssignedDeviceIdTask;
import com.lenovo.lps.reaper.sdk.task.ServerConfigTask;
import com.lenovo.lps.reaper.sdk.task.TaskFactory;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;

/**
 * Wrapper for Event Management
 */
public final class AnalyticsTrackerBuilder {
    /**
     * Shared instance that AnalyticsTrackerCore takes in its constructor.
     */
    private static AnalyticsTrackerBuilder instance = new AnalyticsTrackerBuilder();

    public static AnalyticsTrackerBuilder getInstance() {
        return instance;
    }

    /** App Context **/
    protected Context appContext;

    /** Event dao listener **/
    protected SessionListener sessionListener;

    /** Event Storage **/
    protected EventStorage queueManager;

    protected ReportManager eventStore;

    ConfigManager config;

    protected ConnectivityManager connectivityManager;

    /** Reporter scheduler **/
    protected TaskFactory scheduler;

    /**
     * Set on the first init call; every later call returns right after storing its context.
     */
    protected boolean initialized;

    /**
     * Constructor
     */
    public AnalyticsTrackerBuilder() {
    }

    public ConfigManager getConfig() {
        return config;
    }

    public EventStorage getQueueManager() {
        return queueManager;
    }

    public TaskFactory getScheduler() {
        return scheduler;
    }

    /**
     * Initializing
     *
     * @param context the application's context
     */
    public void init(final Context context) {
        // The context is stored before the guard, so a repeated call replaces appContext while
        // keeping the components built on the first call.
        this.appContext = context;
        if (initialized) {
            return;
        }
        // Set before any work is done, so if a later step throws, further init calls still return
        // early instead of rebuilding.
        initialized = true;

        // first of all, update the network state
        Connectivity.NetworkState.update(appContext);
        // initialize configuration
        this.config = new ConfigManager(appContext);
        // The network state is refreshed first, so the isActive check further down sees the
        // current state.
        this.config.init();

        ServerConfigStorage.getInstance().init(appContext);

        // Initialize message manager before store and reporter
        MsgManager.getInstance().init(this.appContext);

        // initialize data store manager
        this.eventStore = new ReportManager();

        this.connectivityManager = (ConnectivityManager) this.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // initialize httpRequest handler
        HttpRequestHandler httpRequestHandler = new HttpRequestHandler();
        httpRequestHandler.setConfig(this.config);
        this.eventStore.setHttpRequestHandler(httpRequestHandler);

        // create queue manager
        this.queueManager = new EventStorage();
        // The listener and the file storage are attached to the DAO before the DAO is handed to
        // the event storage.
        EventDao dao = new EventDao();
        FileStorage fileStorage = new FileStorage(this.appContext,
                this.config);

        this.sessionListener = new SessionListener();
        dao.addListener(this.sessionListener);

        dao.addStorage(fileStorage);

        this.queueManager.setDao(dao);

        // Runs after setDao, since clearing goes through the DAO.
        this.queueManager.clearEvents();

        this.scheduler = new TaskFactory();

        // set dependence
        this.scheduler.setEventStorage(this.queueManager);
        this.scheduler.setReportManager(this.eventStore);
        // The scheduler gets all four dependencies here; tasks it creates later rely on them being
        // set.
        this.scheduler.setServerConfig(ServerConfigStorage.getInstance());
        this.scheduler.setConfiguration(this.config);

        // handle assigned deviceid during init
        final Runnable task = new ReadAssignedDeviceIdTask(this.config);
        // Queued on TaskHandler rather than run on the calling thread.
        TaskHandler.getInstance().dispatch(0, task);

        // The server-config fetch is only queued if the network is active at init time; later
        // refreshes are triggered from AnalyticsTrackerCore.trackEvent.
        if (Connectivity.NetworkState.isActive()) {
            final Runnable serverTask = new ServerConfigTask(this.config);
            TaskHandler.getInstance().dispatch(0, serverTask);
        }

        // register network listener
        BroadcastReceiver networkStateBroadcaster = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                SdkLog.logInfo("AnalyticsTrackerBuilder",
                        "network listener onReceive.");
                // Updates the shared network state first, so the isActive check just below reads
                // the new state.
                Connectivity.NetworkState.update(context);

                // A device-id sync is queued on every connectivity broadcast where the network is
                // active, no custom device id is configured and all permissions are granted.
                if (Connectivity.NetworkState.isActive()
                        && config.getCustomDeviceId() == null
                        && config.hasAllPermissions()) {
                    Runnable task = new DeviceIdSyncTask(config);
                    TaskHandler.getInstance().dispatch(2, task);
                }
            }
        };

        SdkLog.logVerbose("AnalyticsTrackerBuilder",
                "Setting On Network Listener...");
        IntentFilter networkStateIntentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the stored context, which AnalyticsTrackerCore passes as the application
        // context.
        this.appContext.registerReceiver(networkStateBroadcaster, networkStateIntentFilter);

        SdkLog.logInfo("AnalyticsTrackerBuilder",
                "AnalyticsTrackerBuilder initialized");

    }
}
