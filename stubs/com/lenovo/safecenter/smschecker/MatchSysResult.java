/*
 * Stand-in for the native SMS rule engine's match result (the vendor engine can't be had here):
 * the action of the rule that matched and the rule's line in the rule file.
 */
package com.lenovo.safecenter.smschecker;

public final class MatchSysResult {
	public final int action;
	public final int line;

	MatchSysResult(int action, int line) {
		this.action = action;
		this.line = line;
	}
}
