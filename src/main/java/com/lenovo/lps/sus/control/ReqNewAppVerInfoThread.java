/*
 * Fetches new-version info over HTTP on its own thread and hands the response string to the
 * caller's Handler as a message with code 4, so the result is handled on the Handler's thread
 * instead of this one.
 */
package com.lenovo.lps.sus.control;

import android.os.Handler;
import android.os.Message;

import com.lenovo.lps.sus.utils.SUSCommunication;
import com.lenovo.lps.sus.utils.SUSLogger;

public class ReqNewAppVerInfoThread extends Thread {

	private SUSCommunication httpClient = null;
	private Handler myHandler = null;
	private String myReqAppNewVersionURL = null;

	public ReqNewAppVerInfoThread(Handler handler, String reqURL) {
		myHandler = handler;
		myReqAppNewVersionURL = reqURL;
		httpClient = new SUSCommunication();
		if (httpClient == null)
			SUSLogger.Log_E("SUS", " httpClient == null!!");
	}

	@Override
	public void run(){
		if ((null != httpClient) && (null != myReqAppNewVersionURL)) {
			// This is a blocking GET with a 3000 timeout argument, and whatever string comes back
			// is forwarded as is, without any check.
			String newVersionInfoStr = httpClient.requestGet(myReqAppNewVersionURL, true, 3000);
			Message msg = new Message();
			msg.what = 4;
			msg.obj = newVersionInfoStr;
			myHandler.sendMessage(msg);
		} else
			SUSLogger.Log_E("SUS", " httpClient == null || myReqAppNewVersionURL == null!!");
	}
}
