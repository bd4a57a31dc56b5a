/*
 * When the prompt dialog is cancelled, it stops any pending countdown tick held in
 * UpdateController's static fields. It then resets the shared counter to 3 and dismisses the
 * dialog.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;
import com.lenovo.lps.sus.utils.SUSLogger;

final class PromptCancelListener
  implements DialogInterface.OnCancelListener
{
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    SUSLogger.Log_D("SUS", "SUSNotificationActivity popupPromptionDialog CancelListener");
    if ((UpdateController.countdownHandler != null) && (UpdateController.countdownRunnable != null))
      UpdateController.countdownHandler.removeCallbacks(UpdateController.countdownRunnable);
    UpdateController.autoHideCountdown = 3;
    dialog.dismiss();
  }
}
