/*
 * Mutable pair of received and transmitted byte counts, used both for absolute per-uid totals and
 * for increments since the stored totals.
 */
package com.lenovo.lps.reaper.sdk.monitor;

public final class TrafficCounter {

	private long rxBytes;
	private long txBytes;
	
	public TrafficCounter(long _rxBytes, long _txBytes) {
		rxBytes = _rxBytes;
		txBytes = _txBytes;
	}
	
	public final long getRxBytes() {
		return rxBytes;
	}
	
	public final void setRxBytes(long _rxBytes) {
		rxBytes = _rxBytes;
	}
	
	public final long getTxBytes() {
		return txBytes;
	}
	
	public final void setTxBytes(long _txBytes) {
		txBytes = _txBytes;
	}
	
}
