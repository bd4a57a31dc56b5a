/*
 * Immutable notice of a scan or clean-up phase, optionally carrying the collected result, cache
 * size info and a junk flag for listeners.
 */
package zenderen.modulelibs.diskmgr;

import zenderen.modulelibs.diskmgr.scan.ScanCollector;

public final class ScanEvent {
	
	public static enum ScanPhase {
		/** 扫描开始 */
		SCAN_START,
		/** 扫描过程中 */
		SCAN_PROGRESS,
		/** 扫描结束 */
		SCAN_FINISHED,
		/** 扫描停止 */
		SCAN_STOP,
		/** 扫码后清理开始 */
		CLEAR_START,
		/** 扫描后清理过程中 */
		CLEAR_PROGRESS,
		/** 扫描后清理结束 */
		CLEAR_FINISED;
	}
	
	private ScanPhase phase;
	private ScanCollector result;
	private CacheSizeInfo cacheInfo;
	private int junkFlag;

	public ScanEvent(ScanPhase phase, ScanCollector result, CacheSizeInfo cacheInfo, int flag) {
		this.phase     = phase;
		this.result    = result;
		this.cacheInfo = cacheInfo;
		this.junkFlag  = flag;
	}

	/**
	 * Phase-only events leave result and cache info null and the junk flag 0, so readers should
	 * check the phase before using them.
	 */
	public ScanEvent(ScanPhase phase) {
		this.phase = phase;
	}
	
	public final ScanPhase getPhase() {
		return phase;
	}	
	
	public final ScanCollector getResult() {
		return result;
	}

	public final CacheSizeInfo getCacheInfo() {
		return cacheInfo;
	}
	
	public final int getJunkFlag() {
		return junkFlag;
	}
}
