package com.lenovo.lps.reaper.sdk.message;

public interface MessageListener {
	
	/**
	 * when the client application receive message,it will call the method
	 */
	void onMessage(String type,String head, String body);

}
