/*
 * Wraps NotificationManager.cancel with a null check so callers without a manager need no guard of
 * their own.
 */
package com.zenderen.utils.notification;

import android.app.NotificationManager;

/** Notification helpers of the safe-mode screens. */
public final class NotifyHelper {
	private NotifyHelper() {
	}

	/** Removes the notification with this id; a missing manager is ignored. */
	public static void cancelNotification(NotificationManager manager, int id) {
		if (manager != null) {
			manager.cancel(id);
		}
	}
}
