/*
 * Stand-in for the vendor traffic-correction SDK's query record (the SDK can't be had here): the
 * operator number to text and the query text to send it.
 */
package com.tencent.tmsecure.module.network;

public final class CorrectionDataInfo {
	private final String address;
	private final String message;

	CorrectionDataInfo(String address, String message) {
		this.address = address;
		this.message = message;
	}

	public String getAddress() {
		return address;
	}

	public String getMessage() {
		return message;
	}
}
