/*
 * Owns at most one report thread and forwards posts to it. Starting always stops the previous
 * thread first, and both methods are synchronized, so two callers racing to start cannot leave two
 * threads running. A post returns false when no thread exists or its queue is not ready yet.
 */
package com.lenovo.lps.reaper.sdk.request;

import com.lenovo.lps.reaper.sdk.api.DispatchCallback;
import com.lenovo.lps.reaper.sdk.config.Configuration;
import com.lenovo.lps.reaper.sdk.util.AnalyticsTrackerUtils;

public class TaskManager {
	private ReportThread reportThread;
	private Configuration configuration;

	public synchronized void stopReportThread(){
		// A thread with no looper, such as one created in test mode and never started, is left in
		// place. Quitting drops any messages still queued.
		if(reportThread != null && reportThread.getLooper() != null){
			reportThread.getLooper().quit();
			reportThread = null;
		}
	}
	public synchronized void startReportThread() {
		stopReportThread();
		// Uses the configuration set beforehand through setConfiguration.
		reportThread = createReportThread();
		// In test mode the thread is created but not started
		if(!AnalyticsTrackerUtils.isTestMode()){
			reportThread.start();
		}
	}
	protected ReportThread createReportThread() {
		return new ReportThread(configuration);
	}
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}
	public boolean postTask(DispatchCallback dispatchCallback) {
		return reportThread != null && reportThread.postTask(dispatchCallback);
	}
	public boolean postTaskDelayed(DispatchCallback dispatchCallback, long ms) {
		return reportThread != null && reportThread.postTaskDelayed(dispatchCallback, ms);
	}
	public boolean available() {
		return reportThread != null;
	}
	public void addConfigurationUpdateTask() {
		reportThread.addConfigurationUpdateTask();
	}
}
