/*
 * Receives each update result as a MsgType code plus free-form extra text.
 */
package com.lenovo.lps.sus;

public interface SUSListener {
	public void onUpdateNotification(MsgType resType, String extraInfo);
}
