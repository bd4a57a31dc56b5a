/*
 * Passes an install result back to its InstallThread: it marks the install finished, stores the
 * return code, then wakes the waiting thread. Only its log text differs from the first observer.
 */
package com.lenovo.lps.sus.control;

import android.content.pm.IPackageInstallObserver;
import com.lenovo.lps.sus.util.SUSLog;

class InstallThread2Observer extends IPackageInstallObserver.Stub
{
  final InstallThread installThread;

  InstallThread2Observer(InstallThread installThread)
  {
    this.installThread = installThread;
  }

  public void packageInstalled(String packageName, int returnCode)
  {
    InstallThread.onInstallFinished(this.installThread);
    // Setting the code before waking lets the waiter read this result.
    this.installThread.silenceInstallResultCode = returnCode;
    InstallThread.wakeInstallWaiter(this.installThread);
    SUSLog.info("SUS", "InstallThread 2 packageInstalled,mySilenceInstallResultCode=" + String.valueOf(this.installThread.silenceInstallResultCode));
  }
}
