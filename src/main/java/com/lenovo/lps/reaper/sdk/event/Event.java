/*
 * Represents one analytics event and turns it into a URL query string for upload. The short
 * constructor captures a new event with the current time. The long constructor rebuilds an event
 * with its id, session and network data, zeroing the session times unless ServerConfigStorage
 * enables them. isSendable rejects events with no category or action and those the server
 * configuration filters out. Up to five custom parameters come from a ParamMap and are encoded in
 * every string, empty when unset.
 */
package com.lenovo.lps.reaper.sdk.event;

import android.util.Log;

import com.lenovo.lps.reaper.sdk.monitor.Constants.LevelConfig;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;
import com.lenovo.lps.reaper.sdk.monitor.SystemUtils;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;

import java.util.Date;

public final class Event {

    private long eventId;

    private int sessionId;
    private String account;
    private int visits;

    private int randomValue;

    private String category;
    private String action;
    private String label;
    private double value;

    private int networkStatus;
    private int netSubType;

    private String userId;
    private String userIdClass;

    private long sessionFirst;
    private long sessionPre;
    private long sessionCur;

    private long eventTime;

    private LevelConfig.Level priority;

    private ParamMap params;

    /**
     * Leaves eventId, sessionId, visits, randomValue, the network fields and the session times at
     * zero. Unlike the long constructor, it keeps a null label or userIdClass as given.
     */
    public Event(String account, String category, String action, String label,
                 double value, String userId, String userIdClass,
                 LevelConfig.Level priority, ParamMap params) {
        this.account = account;
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
        this.priority = priority;

        this.params = params;

        this.userId = userId;
        this.userIdClass = userIdClass;
        this.eventTime = System.currentTimeMillis();
    }

    public Event(long eventId, int sessionId, String account, int randomSeed,
                 long sessionFirst, long sessionPre, long sessionCur,
                 long timestampEvent, int visits, String category, String action,
                 String label, double value, int networkStatus, int netSubType,
                 String userId, String userIdClass, LevelConfig.Level priority, ParamMap params) {

        // The flag is read once per event, so the session times are fixed at construction. For
        // example, with session time disabled, a sessionFirst of 1700 is stored as 0 and sent as
        // sf=0.
        final boolean ENABLE_SESSION = ServerConfigStorage.getInstance().isSessionTimeEnabled();

        this.eventId = eventId;

        this.sessionId = sessionId;
        this.account = account;
        this.randomValue = randomSeed;

        this.visits = visits;
        this.category = category;
        this.action = action;
        // Null label and userIdClass become empty strings, so log and toString get text instead of
        // null.
        this.label = label == null ? "" : label;
        this.value = value;

        this.networkStatus = networkStatus;
        this.netSubType = netSubType;

        this.userId = userId;
        this.userIdClass = userIdClass == null ? "" : userIdClass;

        this.networkStatus = networkStatus;

        this.sessionFirst = (ENABLE_SESSION) ? sessionFirst : 0L;
        this.sessionPre = (ENABLE_SESSION) ? sessionPre : 0L;
        this.sessionCur = (ENABLE_SESSION) ? sessionCur : 0L;
        this.eventTime = timestampEvent;

        this.priority = priority;

        this.params = params;
    }

    @Override
    public final String toString() {
        // Only page-view events carry a log type, taken from value with the fraction dropped, so a
        // value of 2.7 gives t=2. Other categories send t=0. category must be non-null here.
        int logType = 0;

        if (category.equals(CONSTANT_PAGEVIEW)) {
            logType = (int) value;
        }

        // The arguments must stay in the same order and count as EVENT_FORMAT, 25 in all. Text
        // fields are URL-encoded. value goes through %s, so 1.0 is written as "1.0", and all five
        // parameter slots are always present.
        return String.format(EVENT_FORMAT,
                              randomValue, logType, eventTime, networkStatus,
                              SystemUtils.urlEncode(userIdClass), SystemUtils.urlEncode(userId),
                              SystemUtils.urlEncode(category),
                              SystemUtils.urlEncode(action), SystemUtils.urlEncode(label),
                              value, SystemUtils.urlEncode(getParamName(1)), SystemUtils.urlEncode(getParamValue(1)),
                              SystemUtils.urlEncode(getParamName(2)), SystemUtils.urlEncode(getParamValue(2)),
                              SystemUtils.urlEncode(getParamName(3)), SystemUtils.urlEncode(getParamValue(3)),
                              SystemUtils.urlEncode(getParamName(4)), SystemUtils.urlEncode(getParamValue(4)),
                              SystemUtils.urlEncode(getParamName(5)), SystemUtils.urlEncode(getParamValue(5)),
                              sessionId, visits, sessionFirst,
                              sessionPre, sessionCur);
    }

    /**
     * Writes only in test mode. A parameter slot is listed only when its name is non-empty,
     * checked over indexes 1 to 5.
     */
    public final void log() {
        if (SdkLog.isTestMode()) {
            StringBuilder strBuff = new StringBuilder(200);
            strBuff.append("")
                   .append(eventId)
                   .append(" Priority:").append(priority.toString())
                   .append(" Random:").append(randomValue)
                   .append(" UserIdClass:").append(userIdClass)
                   .append(" UserId:").append(userId)
                   .append(" SessionID:").append(sessionId)
                   .append(" Visits:").append(visits)
                   .append(" Category:").append(category)
                   .append(" Action:").append(action)
                   .append(" Label:").append(label)
                   .append(" Value:").append(value)
                   .append(" NetworkStatus:").append(networkStatus)
                   .append(" TimestampEvent:").append(new Date(eventTime).toLocaleString())
                   .append(" SessionFirst:").append(sessionFirst)
                   .append(" SessionPre:").append(sessionPre)
                   .append(" SessionCur:").append(sessionCur);
            SdkLog.logVerbose(TAG, strBuff.toString());

            if (params != null && !params.isEmpty()) {
                for (int i = 1; i <= 5; i++) {
                    if (getParamName(i).length() > 0) {
                        SdkLog.logDebug(TAG_SENDING,
                                        "" + eventId + " Event Param: "
                                        + " [Index]" + i
                                        + " [Name]" + getParamName(i)
                                        + " [Value]" + getParamValue(i));
                    }
                }
            }
            SdkLog.logVerbose(TAG, "");
        }
    }

    public final LevelConfig.Level getPriority() {
        return priority;
    }

    public final String getAccount() {
        return account;
    }

    public final String getCategory() {
        return category;
    }

    public final String getAction() {
        return action;
    }

    public final String getLabel() {
        return label;
    }

    public final double getValue() {
        return value;
    }

    public final int getNetSubType() {
        return netSubType;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getUserIdClass() {
        return userIdClass;
    }

    public final long getEventTime() {
        return eventTime;
    }

    /**
     * Returns an empty string when there are no params. ParamMap also returns "" for an index
     * outside 1 to 5 or an unset slot, so toString can call this with any index.
     */
    public final String getParamName(int idx) {
        return params == null ? "" : params.getName(idx);
    }

    public final String getParamValue(int idx) {
        return params == null ? "" : params.getValue(idx);
    }

    /**
     * Category is checked before action, so when both are empty only the category error is logged.
     * Events that pass these checks are then filtered by the server-side rules on category, action
     * and value.
     */
    public final boolean isSendable() {
        boolean validCat = (category != null && category.length() != 0);
        boolean validAct = (action != null && action.length() != 0);

        if (!validCat || !validAct) {
            if (!validCat) {
                Log.e(TAG, "categoty of event should not be null or empty.");
            } else {
                Log.e(TAG, "action of event should not be null or empty.");
            }
            return false;
        }

        if (!ServerConfigStorage.getInstance().shouldReport(category, action, value)) {
            if (SdkLog.isTestMode()) {
                SdkLog.logInfo(TAG, "the Event is NO need send. Category: "
                               + category + " Action: " + action
                               + "Value: " + value);
            }
            return false;
        } else {
            return true;
        }
    }

    private static final String TAG = "Event";

    private static final String TAG_SENDING = "SendingEvent";

    private static final String CONSTANT_PAGEVIEW = "__PAGEVIEW__";

    /**
     * Holds 25 placeholders in fixed order. The %d slots must receive int or long arguments, and
     * value must stay in the %s slot.
     */
    private static final String EVENT_FORMAT =
            "r=%d&t=%d&ts=%d&ns=%d&uc=%s&u=%s&c=%s&a=%s&l=%s&v=%s&p1=%s&v1=%s&p2=%s&v2=%s&p3=%s&v3=%s"
            + "&p4=%s&v4=%s&p5=%s&v5=%s&s=%d&vs=%d&sf=%d&sp=%d&sc=%d";
}
