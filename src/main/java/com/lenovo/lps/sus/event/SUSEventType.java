/*
 * Message codes shared between the update threads and the handler that reads message.what.
 */
package com.lenovo.lps.sus.event;

/**
 * Messages the update threads and prompts send to the update controller's handler; the values
 * are the message codes.
 */
public enum SUSEventType {
	/** The server's version answer (message.obj: the answer text). */
	SUS_REQNEWAPPVERSION_RESPONE_EVENT(4),
	/** The user changed a prompt setting (obj: the setting, arg1: 1 on, 0 off). */
	SUS_USER_CHANGESETTINGS_EVENT(8),
	/** The version query failed. */
	SUS_QUERY_EXCEPTION_EVENT(7);

	/**
	 * UpdateMessageProcessor matches code 4 as a literal and code 8 through getEventValue, so the
	 * two must stay in step.
	 */
	private final int value;

	private SUSEventType(int value) {
		this.value = value;
	}

	public static int getEventValue(SUSEventType type) {
		return type.value;
	}
}
