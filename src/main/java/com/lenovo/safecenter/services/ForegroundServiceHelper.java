/*
 * Puts the given service into the foreground with a notification that opens the launcher splash
 * activity. The constructor resolves startForeground and stopForeground on the service's class by
 * reflection. showForegroundNotification then either invokes the resolved method with id 256 or,
 * when lookup failed, calls setForeground(true) and posts the notification itself. Reflection
 * errors during invocation are logged, not rethrown.
 */
package com.lenovo.safecenter.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.util.Log;

import com.lenovo.safecenter.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zenderen.baseui.notification.NotificationHelper;

public final class ForegroundServiceHelper
{
	/**
	 * getMethod matches parameter types exactly, so the primitive Integer.TYPE is needed here
	 * rather than Integer.class.
	 */
	private static final Class[] startForegroundSignature = { Integer.TYPE, 
	Notification.class };
	
	private static final Class[] stopForegroundSignature = { Boolean.TYPE };
	private NotificationManager notificationManager;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	private Service service;
	/**
	 * Argument arrays are reused and filled in place before each reflective call.
	 */
	private Object[] foregroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];

	public ForegroundServiceHelper(Service paramService)
	{
		this.notificationManager = ((NotificationManager)paramService
				.getSystemService("notification"));
		this.service = paramService;
		// startForeground/stopForeground are looked up by reflection; older platforms lack them
		try
		{
			this.startForegroundMethod = paramService.getClass().getMethod(
					"startForeground", startForegroundSignature);

			this.stopForegroundMethod = paramService.getClass().getMethod(
					"stopForeground", stopForegroundSignature);

			return;
		} catch (NoSuchMethodException localNoSuchMethodException) {
			// Both are cleared even if only stopForeground was missing, so a found startForeground
			// is discarded and the fallback path runs.
			this.startForegroundMethod = (this.stopForegroundMethod = null);
		}
	}
	
	public final void showForegroundNotification()
	{
		int status_notification_icon = R.drawable.cc;
		String notification_text =  service.getString(R.string.ys);
		Object localObject = new Intent();
		((Intent) localObject).setClassName(this.service, "com.lenovo.safecenter.MainTab.SplashActivity");
		((Intent) localObject).setAction("android.intent.action.MAIN");
		((Intent) localObject).addCategory("android.intent.category.LAUNCHER");
		
		Notification notification = NotificationHelper.buildNotification(this.service, notification_text, true, (Intent) localObject, status_notification_icon);
		Log.d("yhh", " notification = " + notification);
		// A null notification means nothing is shown and the service stays in the background.
		if (notification != null) {
			Log.d("yhh", " mStartForeground = " + this.startForegroundMethod);
				if (this.startForegroundMethod != null) {
					// The fallback path posts with the same id 256, so either path shows the same
					// single notification slot.
					foregroundArgs[0] = Integer.valueOf(256);
					foregroundArgs[1] = notification;
					invokeMethod(this.startForegroundMethod, this.foregroundArgs);
				} else {
							// fallback for platforms without startForeground
							service.setForeground(true);
							notificationManager.notify(256, notification);
				}
		}
	}
	
	private void invokeMethod(Method paramMethod, Object[] paramArrayOfObject)
	{
		try
		{
			// An exception thrown inside the target arrives wrapped in InvocationTargetException;
			// it is only logged, so callers cannot detect failure.
			paramMethod.invoke(this.service, paramArrayOfObject);
		} catch (InvocationTargetException localInvocationTargetException) {
			Log.w("yhh", "Unable to invoke method", localInvocationTargetException);
		} catch (IllegalAccessException localIllegalAccessException) {
			Log.w("yhh", "Unable to invoke method", localIllegalAccessException);
		}
	}
}
