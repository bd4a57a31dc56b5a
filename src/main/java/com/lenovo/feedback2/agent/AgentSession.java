/*
 * Holds the state of one feedback agent session: the context, the app info, a callback and the
 * feedback service interface. Only the service has a setter.
 */
package com.lenovo.feedback2.agent;

import android.content.Context;

import com.lenovo.feedback2.service.IFeedBackService;

public final class AgentSession {

	private Context context;
	private IFeedBackService service;
	private AppInfo2 appInfo;
	private FeedBackAgent.Callback callback;
	
	
	public final Context getContext() {
		return context;
	}

	public final IFeedBackService getService() {
		return service;
	}

	public final void setService(IFeedBackService service) {
		this.service = service;
	}

	public final AppInfo2 getAppInfo() {
		return appInfo;
	}

	public final FeedBackAgent.Callback getCallback() {
		return callback;
	}
	
	

}
