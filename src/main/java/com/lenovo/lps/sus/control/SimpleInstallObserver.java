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
   * Install callback: stores returnCode and wakes the waiting install thread; unlike the numbered
   * observers it does not call onInstallFinished.
   */
  public void packageInstalled(String packageName, int returnCode)
  {
    this.installThread.silenceInstallResultCode = returnCode;
    InstallThread.wakeInstallWaiter(this.installThread);
    SUSLog.info("SUS", "InstallThread 1 packageInstalled,mySilenceInstallResultCode=" + String.valueOf(this.installThread.silenceInstallResultCode));
  }
}
