/*
 * Receives the traffic module's event objects through three onEvent overloads, one per event type,
 * and turns each into a traffic notification. An over-quota plan in dialog mode instead posts an
 * event for the quota dialog. Each message carries the event's SIM slot.
 */
package com.lenovo.safecenter.net.support;

import android.content.Context;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.alert.Event;

import galdevio.event.EventBus;
import zenderen.baseui.notification.NotificationHelper;
import zenderen.modulelib.netmonitor.model.DailyLimit;
import zenderen.modulelib.netmonitor.model.MonthlyPlan;
import zenderen.modulelib.netmonitor.model.SimInfo;

/**
 * Hands the traffic module's alerts to the user: the daily limit reached, 90 % of the month used
 * and the quota used up become the traffic notification; a used-up quota that is to cut mobile
 * data asks through the quota dialog instead.
 */
public final class TrafficAlertNotifier {
	private final Context context;

	public TrafficAlertNotifier(Context context) {
		// Keeping only the application context means the notifier does not hold an activity alive.
		this.context = context.getApplicationContext();
	}

	public final void onEvent(DailyLimit dailyLimit) {
		// The daily limit in MB is formatted into the message text.
		NotificationHelper.notifyTraffic(context,
				context.getString(R.string.traffic_alert_daily_limit, dailyLimit.getDailyLimitMb()), dailyLimit.getSlot());
	}

	public final void onEvent(SimInfo almostUsedUp) {
		NotificationHelper.notifyTraffic(context, context.getString(R.string.traffic_alert_almost_used_up),
				almostUsedUp.getSlot());
	}

	public final void onEvent(MonthlyPlan overQuota) {
		// Only DAILOG mode opens the dialog; every other mode gets the notification.
		if (overQuota.notifyMode == MonthlyPlan.NotifyMode.DAILOG) {
			Event dialog = new Event(context, Event.EventType.SHOW_NET_TRAFFIC_DIALOG);
			// The slot travels in the event under "sim_slot".
			dialog.putInt("sim_slot", overQuota.getSlot());
			EventBus.getDefault().post(dialog);
		} else {
			NotificationHelper.notifyTraffic(context, context.getString(R.string.traffic_alert_over_quota),
					overQuota.getSlot());
		}
	}
}
