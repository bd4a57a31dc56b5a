package com.lenovo.lps.sus.control;

import android.content.pm.IPackageInstallObserver;
import com.lenovo.lps.sus.util.SUSLog;

class SimpleInstallObserver extends IPackageInstallObserver.Stub
{
  final InstallThread installThread;

  SimpleInstallObserver(InstallThread installThread)
  {
    this.installThread = installThread;
  }

  /**
   * Install callback: wakes the waiting install thread and stores returnCode; unlike the numbered
   * observers it does not call onInstallFinished.
   */
  public void packageInstalled(String packageName, int returnCode)
  {
    InstallThread.wakeInstallWaiter(this.installThread);
    this.installThread.silenceInstallResultCode = returnCode;
    SUSLog.info("SUS", "InstallThread 1 packageInstalled,mySilenceInstallResultCode=" + String.valueOf(this.installThread.silenceInstallResultCode));
  }
}
