package com.lenovo.lps.sus;

/**
 * Callback that receives a result together with a code string.
 */
public interface ResultListener {
	/**
	 * Handle the result.
	 */
	public void onResult(ResultData result, String code);
}
