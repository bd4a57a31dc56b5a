/*
 * Stand-in for the vendor traffic-correction SDK's code table entry (the SDK can't be had here):
 * a region, carrier or brand code with the name shown to the user.
 */
package com.tencent.tmsecure.module.network;

public final class CodeName {
	public String mCode;
	public String mName;

	CodeName(String code, String name) {
		mCode = code;
		mName = name;
	}
}
