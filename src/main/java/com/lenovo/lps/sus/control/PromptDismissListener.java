/*
 * When the prompt dialog is dismissed, it logs the dialog and context and cancels any pending
 * countdown tick in UpdateController. It then resets the shared counter to 3 and clears the
 * showing flag in SUSUtils.
 */
package com.lenovo.lps.sus.control;

import android.content.Context;
import android.content.DialogInterface;
import com.lenovo.lps.sus.utils.SUSLogger;
import com.lenovo.lps.sus.utils.SUSUtils;

final class PromptDismissListener
  implements DialogInterface.OnDismissListener
{
  private final Context context;

  PromptDismissListener(Context context)
  {
    this.context = context;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    SUSLogger.Log_D("SUS", "SUSNotificationActivity popupPromptionDialog onDismiss myPromptionInfoAlertDialog=" + String.valueOf(UpdateController.promptionInfoAlertDialog) + "; context=" + this.context);
    if ((UpdateController.countdownHandler != null) && (UpdateController.countdownRunnable != null))
      UpdateController.countdownHandler.removeCallbacks(UpdateController.countdownRunnable);
    UpdateController.autoHideCountdown = 3;
    // Clearing the flag makes SUSUtils report that no prompt is showing once this dialog is gone.
    SUSUtils.setPromptDialogShowing(false);
  }
}
