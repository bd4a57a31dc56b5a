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
   * Install callback: marks the install finished, wakes the waiting thread, then records
   * returnCode for it.
   */
  public void packageInstalled(String packageName, int returnCode)
  {
    InstallThread.onInstallFinished(this.installThread);
    InstallThread.wakeInstallWaiter(this.installThread);
    this.installThread.silenceInstallResultCode = returnCode;
    SUSLog.info("SUS", "InstallThread 1 packageInstalled,mySilenceInstallResultCode=" + String.valueOf(this.installThread.silenceInstallResultCode));
  }
}
