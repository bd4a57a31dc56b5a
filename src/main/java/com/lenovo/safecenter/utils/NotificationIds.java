/*
 * Holds two fixed int constants, distinct from each other, for the call and the message
 * notifications.
 */
package com.lenovo.safecenter.utils;

/**
 * Ids of the safe-mode notifications (a call or a message of a private contact).
 */
public final class NotificationIds {
	public static final int CALL_NOTIFICATION_ID = 4101;
	public static final int WHITE_SMS = 4102;
}
