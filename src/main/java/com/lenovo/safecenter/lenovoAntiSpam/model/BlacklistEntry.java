/*
 * Immutable holder of one black list number, set once in the constructor.
 */
package com.lenovo.safecenter.lenovoAntiSpam.model;

/** A number of the local black list. */
public class BlacklistEntry {
	private final String number;

	public BlacklistEntry(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
