/*
 * Makes sure the system hook is available at startup. If the safecenter.system22 service is not
 * running, it copies and installs the hook library when /system/libsystemhook-22.so is absent,
 * then checks the installation. If that check fails, it copies and installs once more and checks
 * again. The hook is marked loaded when the service runs or a check passes, and
 * onHookStartupComplete is called on every path that does not throw.
 */
package com.lenovo.safecenter.services;

import android.util.Log;

import com.lenovo.safecenter.util.AppInfoHelper;
import com.lenovo.safecenter.util.SystemHookChecker;
import com.lenovo.safecenter.utils.ApkChecker;

import java.io.File;

final class SystemHookThread extends Thread
{
	
	SystemHookThread(SafeCenterService paramSafeCenterService)
	{
		super();
		safeCenterService = paramSafeCenterService;
	}

	
		public final void run()
		{
			try
			{
				
				// The instance is discarded; the checks below are static calls.
				new SystemHookChecker() ;
				boolean splitter=SystemHookChecker.isServiceRunning("safecenter.system22");;
				Log.d("server" , "safecenter oncreate safecenter.system22:"+splitter);
				if (!splitter)
				{
					File localFile1 = new File("/system/libsystemhook-22.so");
					Log.d("test" , "/system/libsystemhook-22.so exit: "+localFile1.exists());
					// When the library file already exists, the first install attempt is skipped
					// and only the check below decides.
					if (!localFile1.exists())
					{
						AppInfoHelper.copyHookLibrary(safeCenterService.context);
						ApkChecker.installHookLibrary(safeCenterService.context);
					}
					// A failed check gets one more copy-and-install; if the recheck still fails,
					// nothing is marked but startup still completes.
					if (!SafeCenterService.checkHookInstalled(safeCenterService, safeCenterService.context))
					{
						AppInfoHelper.copyHookLibrary(safeCenterService.context);
						ApkChecker.installHookLibrary(safeCenterService.context);
						if (SafeCenterService.checkHookInstalled(safeCenterService, safeCenterService.context))
						{
							SystemHookChecker.markHookLoaded(safeCenterService.context);
						}
					}
					else
					{
						SystemHookChecker.markHookLoaded(safeCenterService.context);
					}
				}
				else
				{
					SystemHookChecker.markHookLoaded(safeCenterService.context);
				}
				// Not reached when any step throws, because the catch only prints the exception.
				SafeCenterService.onHookStartupComplete(safeCenterService);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	
	final SafeCenterService safeCenterService;
}
