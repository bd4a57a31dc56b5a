/*
 * Does the tracking work behind the public AnalyticsTracker methods. Initialisation builds
 * components through AnalyticsTrackerBuilder, installs a default uncaught-exception handler that
 * reports crashes as events, resets the session and records initial traffic. Every track call ends
 * in trackEvent, which builds and queues an Event only once the session is marked initialized and
 * the server config's isThrottled returns true; it also triggers server-config and message
 * refreshes when the network is active. Params added with addCustomField wait in a shared pool
 * that the next trackEvent given no params consumes, and the pool is cleared whenever an event is
 * dropped.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.event.Event;
import com.lenovo.lps.reaper.sdk.event.ParamMap;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.storage.EventStorage;
import com.lenovo.lps.reaper.sdk.message.MessageListener;
import com.lenovo.lps.reaper.sdk.message.MsgManager;
import com.lenovo.lps.reaper.sdk.monitor.AppSessionManager;
import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.Constants;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;
import com.lenovo.lps.reaper.sdk.monitor.TrafficCounter;
import com.lenovo.lps.reaper.sdk.task.TaskFactory;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;

/**
 * AnalyticsTracker Tracker Core that do the tracker job.
 */
final class AnalyticsTrackerCore {
    private static final AnalyticsTrackerCore instance = new AnalyticsTrackerCore();
    private ConfigManager config;
    private EventStorage queueManager;
    private TaskFactory scheduler;
    private final AppSessionManager sessionState;
    private ServerConfigStorage networkInfo;
    private Context context;

    /**
     * Starts as Normal; smartInit switches it to Smart, after which init does nothing and
     * trackPageResume may start a new session.
     */
    private Constants.DetectMode initMode;
    /**
     * Pool of custom params filled by addCustomField and drained by trackEvent.
     */
    private ParamMap paramsPool;
    private final AnalyticsTrackerBuilder trackerBuilder;

    static AnalyticsTrackerCore getInstance() {
        return instance;
    }

    /**
     * Main constructor
     */
    private AnalyticsTrackerCore() {
        this.sessionState = AppSessionManager.getInstance();
        this.networkInfo = ServerConfigStorage.getInstance();
        this.initMode = Constants.DetectMode.Normal;
        this.paramsPool = new ParamMap();
        this.trackerBuilder = AnalyticsTrackerBuilder.getInstance();
    }

    /**
     * Unlike initialize, the last two calls run on every smartInit, so each call dispatches a DAO
     * close, resets the session and records a new initial-traffic event.
     */
    final void smartInit(Context context) {
        this.context = context.getApplicationContext();
        this.initMode = Constants.DetectMode.Smart;
        this.initialize();
        this.startPeriodicTasks();
        this.trackInitialTraffic();
    }

    /**
     * In Smart mode this only updates the context; in Normal mode each call resets the session and
     * records initial traffic again, even when initialize returns early.
     */
    final void init(Context context) {
        this.context = context.getApplicationContext();
        if (this.initMode == Constants.DetectMode.Normal) {
            this.initialize();
            this.startPeriodicTasks();
            this.trackInitialTraffic();
        }
    }

    /**
     * Shared initialization
     */
    private synchronized void initialize() {
        // Synchronized with an early return, so the builder and the crash handler are set up only
        // once even if init, smartInit and addUploadMsg race.
        try {
            if (this.sessionState.isInitialized()) {
                return;
            }

            SdkLog.logVerbose("AnalyticsTracker",
                    "AnalyticsTracker is Initializing.................");

            this.trackerBuilder.init(this.context);
            this.config = this.trackerBuilder.getConfig();
            this.queueManager = this.trackerBuilder.getQueueManager();
            this.scheduler = this.trackerBuilder.getScheduler();

            // Set Throwable Event handler

            if (!this.sessionState.isInitialized()) {
                // The previous default handler is kept so it can be called after the crash is
                // reported.
                final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread
                        .getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                    @Override
                    public void uncaughtException(Thread thread, Throwable t) {
                        String action;

                        String label;

                        if (t != null) {
                            // call getCause repeatly, until the originous one
                            Throwable cause = t;
                            // Walks to the innermost cause: a RuntimeException wrapping an
                            // IOException is reported with action "java.io.IOException".
                            while (cause.getCause() != null) {
                                cause = cause.getCause();
                            }

                            action = cause.getClass().getName();
                            label = cause.getMessage();
                            if (action != null && action.length() != 0) {
                                StringBuilder stackTrace = new StringBuilder(
                                        4096);

                                // The message comes first, then one line per frame, such as
                                // "com.example.Foo.bar() Foo.java:42".
                                stackTrace.append(label).append("\n");
                                for (StackTraceElement element : cause
                                        .getStackTrace()) {
                                    stackTrace.append(element.getClassName())
                                            .append(".")
                                            .append(element.getMethodName())
                                            .append("() ")
                                            .append(element.getFileName())
                                            .append(":")
                                            .append(element.getLineNumber())
                                            .append("\n");
                                }
                                // Capped at 3600 characters: a 5000-character trace is sent as its
                                // first 3600.
                                String fixedStacktrace = stackTrace.length() >= 3600 ? stackTrace
                                        .toString().substring(0, 3600)
                                        : stackTrace.toString();
                                // Passes null params, so any pooled custom params are attached to
                                // the crash event.
                                trackEvent("__THROWABLE__",
                                        action, fixedStacktrace, 0, null);
                            }
                        } else {
                            Log.e("AnalyticsTracker",
                                    "action of throwable event should not be null or empty. OR flag is not appropriate");
                        }
                        // After reporting, the crash is passed on to the previously installed
                        // handler.
                        defaultUncaughtExceptionHandler
                                .uncaughtException(thread, t);

                    }
                });
            }


            SdkLog.logVerbose("AnalyticsTracker",
                    "AnalyticsTracker is Initialized.................");

        } catch (Exception ex) {
            Log.e("AnalyticsTracker", "some error occured when initital AnalyticsTracker. " + ex.getMessage());
            // swallow exception
            SdkLog.logError("AnalyticsTracker", ex.getMessage(), ex);
        } finally {
            // In finally, so the session counts as initialized even if a step above threw, and
            // later calls return early.
            this.sessionState.markInitialized();
        }
    }

    /**
     * Track an event
     *
     * @param category Event category
     * @param action   Event action
     * @param label    Event label
     * @param value    Event value
     * @param params   custom map
     */
    final void trackEvent(String category, String action, String label,
                          double value, ParamMap params) {
        // Before initialization, events are dropped and pooled params are discarded.
        if (!sessionState.isInitialized()) {
            SdkLog.logInfo("AnalyticsTracker", "not initialize.");
            this.paramsPool.clear();
        } else {

            // A config refresh is dispatched only when the network is active, no refresh is
            // running and the stored config reports it is due.
            if (Connectivity.NetworkState.isActive() && !networkInfo.isUpdating() && networkInfo.needsUpdate()) {
                ServerConfigStorage.dispatchConfigUpdate(config);
            }

            if (Connectivity.NetworkState.isActive()) {
                // Messages are requested on every tracked event while the network is active.
                MsgManager.getInstance().requestMessages(config);
            }

            // An event is built only when isThrottled returns true; otherwise it is dropped and
            // the pool is cleared.
            if (networkInfo.isThrottled()) {

                // no params given, use the pooled custom params
                if (null == params) {
                    // The pool is copied and then cleared, so pooled params go out with exactly
                    // one event; explicit params are passed through copy() and leave the pool
                    // untouched.
                    params = this.paramsPool.copy();
                    this.paramsPool.clear();
                } else {
                    params = params.copy();
                }

                // The priority comes from the server config per category and action.
                Constants.LevelConfig.Level level = networkInfo.getEventPriority(category, action);

                Event event = new Event(this.config.getApplicationToken(),
                        category, action, label, value,
                        this.config.getSessionId(),
                        this.config.getSessionToken(), level, params);

                // send to server
                if (!event.isSendable()) {
                    this.paramsPool.clear();
                } else {
                    Runnable task = scheduler.createEventSaveTask(event);
                    TaskHandler.getInstance().dispatch(1, task);
                }
            } else {
                this.paramsPool.clear();
            }
        }
    }

    /**
     * Track Domain detect event
     *
     * @param url         Domain to be detected
     * @param detectType domain or URL
     */
    final void trackDomainDetect(String url, Constants.DetectType detectType) {
        // Requires initialization and isThrottled returning true, and unlike trackEvent it leaves
        // the param pool alone.
        if (sessionState.isInitialized() && networkInfo.isThrottled()) {
            Runnable task = scheduler.createNetworkEventSaveTask(url, detectType);
            TaskHandler.getInstance().dispatch(1, task);
        } else {
            SdkLog.logInfo("AnalyticsTracker", "not read for tracking event.");
        }
    }

    /**
     * Track page resume
     *
     * @param pageName page name
     */
    final void trackPageResume(String pageName) {
        // In Smart mode, when the session manager says it is time for a new visit, the DAO is
        // closed and the session is reset before the resume is recorded.
        if (this.initMode == Constants.DetectMode.Smart) {
            if (this.sessionState.isTimeToAddSessionVisits()) {
                startPeriodicTasks();
            }
        }

        sessionState.onPageResume(pageName);

        ParamMap params = new ParamMap();
        // Index 2 carries the page resume count and index 4 the session visit count; the value 2.0
        // sets resume apart from pause (3.0) and user action (4.0).
        params.put(2, "PAGE_QUEUE_NO",
                String.valueOf(sessionState.getResumeCount()));
        params.put(4, "USER_ACTION_QUEUE_NO",
                String.valueOf(sessionState.getSessionVisitCount()));
        trackEvent("__PAGEVIEW__", pageName, null,
                2.0, params);
    }

    /**
     * Track page pause
     *
     * @param pageName page name
     */
    final void trackPagePause(String pageName) {
        ParamMap params = new ParamMap();
        // Index 1 is keyed by the page name and holds whatever onPagePause returns.
        params.put(1, pageName,
                String.valueOf(sessionState.onPagePause(pageName)));
        params.put(2, "PAGE_QUEUE_NO",
                String.valueOf(sessionState.getResumeCount()));

        trackEvent("__PAGEVIEW__", pageName, null,
                3.0, params);
    }

    /**
     * Track user action
     *
     * @param userActionName user action name
     * @param pageName       user action page
     */
    final void trackUserAction(String userActionName, String pageName) {
        // Incremented before it is read, so the event carries the count that includes this action.
        sessionState.incrementSessionVisitCount();
        ParamMap params = new ParamMap();
        params.put(4, "USER_ACTION_QUEUE_NO",
                String.valueOf(sessionState.getSessionVisitCount()));
        trackEvent("__NEWUA__", userActionName, pageName,
                4.0, params);
    }

    /**
     * Message listener
     *
     * @param msgListener listener
     */
    static void setOnMsgListener(MessageListener msgListener) {
        MsgManager.getInstance().setListener(msgListener);
    }

    /**
     * Add upload Msg
     *
     * @param id   id
     * @param data data
     */
    final void addUploadMsg(String id, String data) {
        // Calls initialize first so the scheduler is set even if init was never called; if
        // initialization already happened it returns at once.
        this.initialize();

        Runnable task = this.scheduler.createMessageSaveTask(id, data);
        TaskHandler.getInstance().dispatch(1, task);
    }

    /**
     * track the initial traffic increment in Bytes
     */
    private void trackInitialTraffic() {
        // A null increment, or any count of zero or less, is sent as 0: rx 1024 and tx -5 give
        // label "1024" and value 0.
        long rxBytes = 0;

        long txBytes = 0;

        final TrafficCounter increment = AppSessionManager.getTrafficIncrement(this.context);
        if (null != increment) {
            if (increment.getRxBytes() > 0) {
                rxBytes = increment.getRxBytes();
            } else {
                rxBytes = 0;
            }

            if (increment.getTxBytes() > 0) {
                txBytes = increment.getTxBytes();
            } else {
                txBytes = 0;
            }
        }

        // Received bytes travel as the label string and sent bytes as the numeric value.
        trackEvent("__INITIAL__", "initial", String.valueOf(rxBytes), txBytes, null);

    }

    /**
     * Dispatch closing of the event dao and reset the session
     */
    private void startPeriodicTasks() {
        // The DAO close is queued on TaskHandler, while resetSession runs at once on the calling
        // thread.
        TaskHandler.getInstance().dispatch(0, new Runnable() {
            @Override
            public void run() {
                queueManager.closeDao();
            }
        });
        sessionState.resetSession();
    }

    /**
     * Add param for custom param
     *
     * @param idx   param index
     * @param key   param key
     * @param value param value
     */
    final void addCustomField(int idx, String key, String value) {
        // The pooled value waits for the next trackEvent called with no params.
        this.paramsPool.put(idx, key, value);
    }

}
