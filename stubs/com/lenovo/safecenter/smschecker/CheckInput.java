/*
 * Stand-in for the native SMS rule engine's input record (the vendor engine can't be had here):
 * the sender and the text of one message.
 */
package com.lenovo.safecenter.smschecker;

public final class CheckInput {
	final String number;
	final String content;

	public CheckInput(String number, String content, int simType, int flags, int reserved) {
		this.number = number == null ? "" : number;
		this.content = content == null ? "" : content;
	}
}
