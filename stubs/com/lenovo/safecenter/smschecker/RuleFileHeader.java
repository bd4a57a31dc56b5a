/*
 * Stand-in for the native SMS rule engine's rule-file header (the vendor engine can't be had
 * here): the version of the rule library and the time it was built, in ms.
 */
package com.lenovo.safecenter.smschecker;

public final class RuleFileHeader {
	public int version;
	public long time;
}
