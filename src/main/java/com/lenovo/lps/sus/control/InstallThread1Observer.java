/*
 * Passes the package manager's install callback back to a waiting InstallThread. It stores the
 * result code in that thread's field and wakes the thread through InstallThread's static helpers.
 */
package com.lenovo.lps.sus.control;

import android.content.pm.IPackageInstallObserver;
import com.lenovo.lps.sus.util.SUSLog;

class InstallThread1Observer extends IPackageInstallObserver.Stub
{
  final InstallThread installThread;

  InstallThread1Observer(InstallThread installThread)
  {
    this.installThread = installThread;
  }

  /**
   * Install callback: marks the install finished, records returnCode, then wakes the waiting
   * thread.
   */
  public void packageInstalled(String packageName, int returnCode)
  {
    InstallThread.onInstallFinished(this.installThread);
    // The code is stored before the waiter is woken, so the woken thread reads this install's
    // result.
    this.installThread.silenceInstallResultCode = returnCode;
    InstallThread.wakeInstallWaiter(this.installThread);
    SUSLog.info("SUS", "InstallThread 1 packageInstalled,mySilenceInstallResultCode=" + String.valueOf(this.installThread.silenceInstallResultCode));
  }
}
