/*
 * Holds the SDK's server-pushed settings as one shared instance. init registers ten ConfigItem
 * objects and resets them to defaults. It then replays every pair saved in the "reaper"
 * preferences through applyConfig and restores the last update time from "ConfigUpdate".
 * saveServerConfig persists and applies a fresh JSON array the same way. needsUpdate, the updating
 * and force flags and saveUpdateTimestamp decide when another fetch is due, and the remaining
 * getters read single values from the registered items.
 */
package com.lenovo.lps.reaper.sdk.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.Constants.LevelConfig.Level;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;
import com.lenovo.lps.reaper.sdk.task.ServerConfigTask;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfigStorage {

	/**
	 * Created eagerly, but context stays null and configs stays empty until init runs, so
	 * clearConfig, saveServerConfig and saveUpdateTimestamp need init first.
	 */
	private static final ServerConfigStorage instance = new ServerConfigStorage();

	/**
	 * Wall-clock milliseconds of the last config fetch; while it is zero the elapsed time is huge,
	 * so needsUpdate reports true.
	 */
	private long lastUpdateTimestamp;

	private boolean isUpdating;
	private boolean isForceUpdate;
	private Context context;
	private CompressConfig eventFilterConfig = new CompressConfig();

	private SdkEnableConfig flagConfig = new SdkEnableConfig();
	private DispatchConfig eventLimitConfig = new DispatchConfig();
	private HttpTimeoutConfig sessionConfig = new HttpTimeoutConfig();
	private UpdateIntervalConfig updateIntervalConfig = new UpdateIntervalConfig();
	private PriorityConfig eventPriorityConfig = new PriorityConfig();
	private EventNotSendConfig throttleConfig = new EventNotSendConfig();
	private SessionTimeConfig sessionTimeConfig = new SessionTimeConfig();
	private MsgTaskConfig eventSamplingConfig = new MsgTaskConfig();
	private AddSessionIntervalConfig eventStorage = new AddSessionIntervalConfig();

	/**
	 * Registration order matters because applyConfig hands a key only to the first item whose
	 * accepts matches.
	 */
	private ArrayList<ConfigItem> configs = new ArrayList<ConfigItem>();

	private ServerConfigStorage() {
	}

	public static ServerConfigStorage getInstance() {
		return instance;
	}

	public final void init(Context c) {
		this.context = c;
		configs.add(eventFilterConfig);
		configs.add(flagConfig);
		configs.add(eventLimitConfig);
		configs.add(sessionConfig);
		configs.add(updateIntervalConfig);
		configs.add(eventPriorityConfig);
		configs.add(throttleConfig);
		configs.add(sessionTimeConfig);
		configs.add(eventSamplingConfig);
		configs.add(eventStorage);

		// Defaults are restored before loading, so any item whose key is missing from preferences
		// keeps its reset value.
		resetConfigs();

		try {
			SdkLog.logVerbose("ServerConfigStorage", "Loading Configuration From Preferences...");
			SharedPreferences sp = this.context.getSharedPreferences("reaper", Context.MODE_PRIVATE);
			Set<? extends Map.Entry<String, ?>> set = sp.getAll().entrySet();
			for (Map.Entry<String, ?> entry : set) {
				// toString lets any stored preference type through as the comma-separated text
				// applyConfig expects; saveServerConfig itself writes strings.
				applyConfig(entry.getKey(), entry.getValue().toString());
			}
			SharedPreferences updateSp = this.context.getSharedPreferences("ConfigUpdate", Context.MODE_PRIVATE);
			setTimestamp(updateSp.getLong("LastUpdateTimestamp", 0));
		} catch (Exception e) {
			Log.e("ServerConfigStorage", "load config from preferences error. "+e.getMessage() );
		}
	}

	/**
	 * Splits the value on commas and calls update once per piece on the first accepting item. For
	 * a single-value item such as UpdateIntervalConfig, "10,20" sets 10 and then 20, so the last
	 * piece wins. Keys that no item accepts are ignored.
	 */
	private void applyConfig(String key, String value) {
		for (ConfigItem cfg : configs) {
			if (cfg.accepts(key)) {
				String[] values = value.split(",");
				for (String item : values) {
					cfg.update(key, item);
				}
				break;
			}
		}
	}

	private void resetConfigs() {
		SdkLog.logVerbose("ServerConfigStorage", "ServerConfigStorage is Reset");
		for (ConfigItem cfg : configs) {
			cfg.reset();
		}
	}

	/**
	 * Returns false while a fetch is marked as running. Otherwise it returns true if forced, or if
	 * the whole minutes since lastUpdateTimestamp are negative or at least the update interval.
	 * Example: a fetch saved 120 minutes ago with the default interval of 360 gives 120 < 360, so
	 * false; one saved 400 minutes ago gives true.
	 */
	public final boolean needsUpdate() {
		if (!isUpdating()) {
			if (this.isForceUpdate) {
				return true;
			}
			// Integer division truncates to whole minutes; a clock moved backwards yields a
			// negative delta, which falls to the true branch.
			long delta = (System.currentTimeMillis() - lastUpdateTimestamp) / 1000 / 60;
			if (0 <= delta && delta < updateIntervalConfig.getInterval()) {
				return false; // Not needs
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Wipes the persisted items and returns the in-memory items to defaults; the saved timestamp
	 * in "ConfigUpdate" is left as it is.
	 */
	public final void clearConfig() {
		SharedPreferences sp = context.getSharedPreferences("reaper", Context.MODE_PRIVATE);
		sp.edit().clear().commit(); // remove SharedPreferences(config).
		resetConfigs(); // reset config.
	}

	/**
	 * Each array element is read as an object holding a key and value. Elements that fail to parse
	 * are logged and skipped. The rest are applied to memory at once and written together by the
	 * single commit at the end.
	 */
	public final void saveServerConfig(JSONArray json) {
		SharedPreferences sp = context.getSharedPreferences("reaper", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		JSONObject obj;
		String key, value;
		int len = json.length();
		for (int index = 0; index < len; index++) {
			try {
				obj = json.getJSONObject(index);
				key = "";
				// When an object has several keys, only the last one the iterator returns is
				// stored and applied.
				Iterator it = obj.keys(); // It's ok for loop ended with one element which we need.
				while (it.hasNext()) {
					key = it.next().toString();
				}
				value = obj.getString(key);

				editor.putString(key, value);
				this.instance.applyConfig(key, value);
			} catch (JSONException e) {
				SdkLog.logWarn("ServerConfigStorage", e.getMessage());
			}
		}
		editor.commit();
	}

	/**
	 * The in-memory timestamp is set even when the commit fails, so needsUpdate waits a full
	 * interval either way.
	 */
	public final void saveUpdateTimestamp() {
		SharedPreferences sp = context.getSharedPreferences("ConfigUpdate", Context.MODE_PRIVATE);
		boolean ret = sp.edit().putLong("LastUpdateTimestamp", System.currentTimeMillis()).commit();
		setTimestamp(System.currentTimeMillis());
		if (ret && SdkLog.isTestMode()) {
			SdkLog.logDebug("ServerConfigStorage", "Configuration Timestamp Has Saved: " + new Date(System.currentTimeMillis()).toString());
		} else {
			SdkLog.logWarn("ServerConfigStorage", "Configuration Timestamp Save Failed.");
		}
	}

	/**
	 * Dispatches a ServerConfigTask if the network is available.
	 */
	public static void dispatchConfigUpdate(ConfigManager localconfig) {
		if (Connectivity.NetworkState.isAvailable())
			TaskHandler.getInstance().dispatch(0, new ServerConfigTask(localconfig));
	}

	/**
	 * While this is true, needsUpdate returns false whatever the force flag or the elapsed time.
	 */
	public final void setUpdating(boolean b) {
		this.isUpdating = b;
	}

	public final boolean isUpdating() {
		return this.isUpdating;
	}

	/**
	 * Nothing shown here clears the flag, so it stays in effect until it is set false again.
	 */
	public final void setForceUpdate(boolean b) {
		this.isForceUpdate = b;
	}

	private void setTimestamp(long ts) {
		SdkLog.logVerbose("ServerConfigStorage", "Timestamp is set: " + ts);
		this.lastUpdateTimestamp = ts;
	}

	public final boolean isThrottled() {
		return flagConfig.isEnabled();
	}

	public final int getSessionConfig() {
		return sessionConfig.getTimeoutMillis();
	}

	public final boolean isDispatchEnabled(Level level) {
		return eventLimitConfig.isDispatchEnabled(level);
	}

	public final int getDispatchNum(Level level) {
		return eventLimitConfig.getDispatchNum(level);
	}

	public final boolean isEventFiltered(int eventNum) {
		return eventFilterConfig.shouldCompress(eventNum);
	}

	public final boolean shouldReport(String eventId, String label, double value) {
		return throttleConfig.shouldReport(eventId, label, value);
	}

	public final Level getEventPriority(String eventId, String label) {
		return eventPriorityConfig.getPriority(eventId, label);
	}

	public final boolean isSessionTimeEnabled() {
		return sessionTimeConfig.isEnabled();
	}

	public final long getEventSamplingRate() {
		return this.eventSamplingConfig.getElapsedMillis();
	}

	public final boolean isEventSamplingEnabled() {
		return this.eventSamplingConfig.isMsgEnabled();
	}

	public final int getUpdateInterval() {
		return eventStorage.getSessionIntervalMillis();
	}

}
