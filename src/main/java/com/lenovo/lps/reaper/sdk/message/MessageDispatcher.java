/*
 * Carries one app push message and on dispatch passes its type, head and body to the listener; a
 * null listener drops it, and the id is never passed on.
 */
package com.lenovo.lps.reaper.sdk.message;

final class MessageDispatcher {

	private MessageListener listener;
	private int msgId;
	private String msgBody;
	private String msgHead;
	private String msgType;

	public MessageDispatcher ( MessageListener messageListener, int messageId, String head, String body, String type ) {
		this.listener = messageListener;
		this.msgId = messageId;
		this.msgHead = head;
		this.msgBody = body;
		this.msgType = type;
	}

	public final void dispatch() {
		if (listener != null) {
			listener.onMessage( msgType, msgHead, msgBody );
		}
	}
}
