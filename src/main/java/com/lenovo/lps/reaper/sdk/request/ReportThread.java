/*
 * Runs reporting work on one background thread with its own message queue. Once the thread's
 * looper is ready, it creates a handler bound to that queue. It then queues an address query
 * followed by a configuration update, so report callbacks posted later run after those, one at a
 * time, on the same thread. Until that handler exists, a report post is refused rather than
 * queued.
 */
package com.lenovo.lps.reaper.sdk.request;

import android.os.Handler;
import android.os.HandlerThread;

import com.lenovo.lps.reaper.sdk.api.DispatchCallback;
import com.lenovo.lps.reaper.sdk.config.Configuration;
import com.lenovo.lps.reaper.sdk.util.TLog;

public class ReportThread extends HandlerThread {
	private final Configuration configuration;
    private static final String TAG = ReportThread.class.getName();
    /**
     * Null until onLooperPrepared runs on the new thread; the post methods test it to tell whether
     * the queue is ready.
     */
    private Handler handler;
	public ReportThread(Configuration configuration){
		super("ReportThread");
		this.configuration = configuration;
		TLog.i(TAG, "new ReportThread initialized.");
	}
	@Override
	protected void onLooperPrepared() {
		// Built on this thread, so the handler uses this thread's looper and every task posted
		// through it runs here.
		handler = new Handler();
		// Posted first, so the address query runs before the configuration update and any report
		// task.
		handler.post(createReaperServerAddressQueryTask());
		addConfigurationUpdateTask();
	}
	public void addConfigurationUpdateTask(){
		handler.post(createConfigurationUpdateTask());
	}
	public boolean postTask(DispatchCallback dispatchCallback) {
		if(handler != null){
			handler.post(createTask(dispatchCallback));
			return true;
		}else{
			TLog.w(TAG, "The report thread is not started yet. Ignore current report request.");
			return false;
		}
	}
	public boolean postTaskDelayed(DispatchCallback dispatchCallback,long milliSeconds) {
		if(handler != null){
			handler.postDelayed(createTask(dispatchCallback),milliSeconds);
			return true;
		}else{
			TLog.w(TAG, "The report thread is not started yet. Ignore current report request.");
			return false;
		}
	}
	protected WorkerTask createTask(DispatchCallback dispatchCallback) {
		return new WorkerTask(dispatchCallback);
	}
	private ReaperServerAddressQueryTask createReaperServerAddressQueryTask(){
		return new ReaperServerAddressQueryTask(configuration, handler);
	}
	protected ConfigurationUpdateTask createConfigurationUpdateTask() {
		return new ConfigurationUpdateTask(configuration);
	}
	public void setHandler(Handler handler){
		this.handler = handler;
	}
}
