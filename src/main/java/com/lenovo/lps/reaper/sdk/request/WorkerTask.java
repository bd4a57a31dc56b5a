/*
 * Wraps one report callback as a task for the report thread.
 */
package com.lenovo.lps.reaper.sdk.request;

import com.lenovo.lps.reaper.sdk.api.DispatchCallback;
import com.lenovo.lps.reaper.sdk.util.TLog;

public final class WorkerTask implements Runnable {
	private final DispatchCallback dispatchCallback;
    private static final String TAG = WorkerTask.class.getName();
	public WorkerTask(DispatchCallback dispatchCallback){
		this.dispatchCallback = dispatchCallback;
	}
	@Override
	public void run() {
		try{
			// An Exception from the callback is logged and swallowed, so the shared report thread
			// keeps running.
			dispatchCallback.dispatch();
		}catch(Exception e){
			TLog.e(TAG, "Error when report events to server.");
		}
	}
}
