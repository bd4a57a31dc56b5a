/*
 * A static flag with no instances. MainActivity raises it in startScan and lowers it in stopScan.
 */
package com.lenovo.safecenter.antivirus.state;

/**
 * Whether a full scan is running: the install-time scan shows no popup or notification meanwhile.
 */
public final class ScanState {
	public static boolean scanning;

	private ScanState() {
	}
}
