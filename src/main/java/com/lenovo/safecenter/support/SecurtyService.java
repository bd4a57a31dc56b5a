package com.lenovo.safecenter.support;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The old background security service: once started it keeps running, which is what the
 * protection screen looks for (by this class name) before it starts the services again.
 */
public class SecurtyService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
