/*
 * Two strings exposed through getters; nothing in this class assigns them.
 */
package com.lenovo.lps.reaper.sdk.config;

final class StringPair {
	private String first;
	private String second;

	public final String getFirst() {
		return first;
	}

	public final String getSecond() {
		return second;
	}
}
