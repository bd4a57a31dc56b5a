package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.message.MessageListener;
import com.lenovo.lps.reaper.sdk.monitor.AppSessionManager;
import com.lenovo.lps.reaper.sdk.monitor.Constants;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

/**
 * Analytics Tracker, manual tracker
 * <p>
 * <emph>Lifecycle:</emph>Singleton
 */
public final class AnalyticsTracker {

    /**
     * Eagerly created singleton. The static methods forward to AnalyticsTrackerCore, and most of
     * them log and swallow any Exception so tracking failures do not reach the caller.
     */
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private static boolean enabled = true;

    public AnalyticsTracker() {
        // do nothing
    }

    /**
     * Get Tracker instance
     *
     * @return Tracker instance
     */
    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Initialize Tracker
     *
     * @param context application context
     */
    public static void init(Context context) {
        try {
            // After smartInit has switched the core to smart mode, this only records the context
            // and skips initialization.
            AnalyticsTrackerCore.getInstance().init(context);
        } catch (Exception e) {
            SdkLog.logError("AnalyticsTracker", "Exception when initialize.",
                    e);
        }
    }

    /**
     * Smart Initialize Tracker<br>
     * <p>
     * Switches the tracker to smart mode and initializes it.
     *
     * @param context application context
     */
    public static void smartInit(Context context) {
        try {
            AnalyticsTrackerCore.getInstance().smartInit(context);
        } catch (Exception e) {
            SdkLog.logError("AnalyticsTracker",
                    "Exception when smartInitialize.", e);
        }
    }

    /**
     * Track an event<br>
     *
     * @param category : event category
     * @param action   : event action
     * @param label    : event label
     */
    public static void trackEvent(String category, String action,
                                  String label) {
        try {
            // The event is sent with no params, so any fields pooled through addCustomField are
            // attached to this event and then cleared.
            AnalyticsTrackerCore.getInstance().trackEvent(category, action,
                    label, 0, null);
        } catch (Exception e) {
            SdkLog.logError("AnalyticsTracker", "Exception when trackEvent.", e);
        }
    }

    /**
     * Track a domain detect event, a leading http:// or https:// is stripped
     *
     * @param url detect domain or url, null or empty will be ignored
     */
    public static void trackDomainDetect(String url) {

        try {
            // A null or empty url is ignored without reaching the core.
            if (url != null && url.length() != 0) {
                String httpPrefix = "http://";
                String httpsPrefix = "https://";

                int index = url.indexOf(httpPrefix);

                if (index != -1) {
                    url = url.substring(httpPrefix.length());
                }

                index = url.indexOf(httpsPrefix);

                if (index != -1) {
                    url = url.substring(httpsPrefix.length());
                }

                AnalyticsTrackerCore.getInstance().trackDomainDetect(url, Constants.DetectType.Domain);
            }
        } catch (Exception e) {
            SdkLog.logError("AnalyticsTracker", "Exception when trackDomainDetectEvent.", e);

        }
    }

    /**
     * Track PageView resume<br>
     * <p>
     * <emph>Should be invoked when {@link android.app.Activity#onResume} is
     * invoked</emph>
     *
     * @param context : page context, its simple class name is used as page name
     */
    public static void trackPageResume(Context context) {

        // This runs outside the try, so context must be non-null. A null context throws
        // NullPointerException to the caller.
        String simpleName = context.getClass().getSimpleName();
        try {

            AnalyticsTrackerCore.getInstance().trackPageResume(simpleName);
        } catch (Exception e) {
            SdkLog.logError("AnalyticsTracker",
                    "Exception when trackPageResume.", e);
        }

    }

    /**
     * Track PageView pause <br>
     * <p>
     * <emph>Should be called when {@link android.app.Activity#onPause} is
     * invoked </emph>
     *
     * @param context : page context, its simple class name is used as page name
     */
    public static void trackPagePause(Context context) {

        // This runs outside the try, so context must be non-null. A null context throws
        // NullPointerException to the caller.
        String simpleName = context.getClass().getSimpleName();
        try {
            AnalyticsTrackerCore.getInstance().trackPagePause(simpleName);
        } catch (Exception e) {
            SdkLog.logError("AnalyticsTracker",
                    "Exception when trackPagePause.", e);
        }
    }

    /**
     * Track UserAction <br>
     *
     * @param actionId : user action id
     * @param pageName : Page Name
     */
    public static void trackUserAction(String actionId, String pageName) {
        try {
            AnalyticsTrackerCore.getInstance().trackUserAction(actionId,
                    pageName);
        } catch (Exception e) {
            SdkLog.logError("AnalyticsTracker", "Exception when trackUserAction.", e);
        }

    }

    /**
     * Set message listener
     *
     * @param listener listener
     */
    public static void setOnMsgListener(MessageListener listener) {
        try {
            AnalyticsTrackerCore.getInstance();
            // The listener is stored on the message manager, not on the core instance.
            AnalyticsTrackerCore.setOnMsgListener(listener);
        } catch (Exception e) {
            SdkLog.logError("AnalyticsTracker",
                    "Exception when setOnMsgListener.", e);
        }
    }

    /**
     * Add upload message to queue
     *
     * @param msgId      message id
     * @param msgContent message content
     */
    public static void addUploadMsg(String msgId, String msgContent) {
        try {
            AnalyticsTrackerCore.getInstance()
                    .addUploadMsg(msgId, msgContent);
        } catch (Exception e) {
            SdkLog.logError("AnalyticsTracker",
                    "Exception when addUploadMsg.", e);
        }
    }

    /**
     * This function will get status of AnalyticsTracker
     *
     * @return whether the tracker is initialized.
     */
    @Deprecated
    public static boolean isConnected() {
        // The core sets this flag in a finally block, so it reads true even after an
        // initialization that threw.
        return AppSessionManager.getInstance().isInitialized();
    }

    /**
     * Disable tracking
     */
    public static void disable() {
        enabled = false;
    }

    /**
     * Enable tracking
     */
    public static void enable() {
        enabled = true;
    }

    /**
     * Get tracking state
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Add Custom params
     *
     * @param paramsIndex custom params index
     * @param key         param key
     * @param value       param value
     */
    @Deprecated
    public static void addCustomField(int paramsIndex, String key,
                                      String value) {
        // This call is not wrapped in a try, so exceptions propagate. The field waits in a pool
        // until the next event tracked without its own params.
        AnalyticsTrackerCore.getInstance().addCustomField(paramsIndex, key,
                value);
    }

}
