/*
 * Declares the callback through which CloudUpdater reports the end of a list request, tagged with
 * its request id rtid.
 */
package com.lenovo.safecenter.utils.cloud;

/**
 * Callbacks of the cloud list requests.
 */
public final class CloudCallbackHost {

	/**
	 * Both methods are called on the request's background thread, not the main thread.
	 */
	public interface UpdateCallback {
		/** result: a Map with the lists under "whiteList" and "blackList". */
		void onResult(int rtid, Object result);

		/** result: the HTTP status, or -1 when the server could not be reached or read. */
		void onError(int rtid, int result);
	}
}
