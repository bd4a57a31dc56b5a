/*
 * Handles the prompt's OK button: it stops the pending countdown tick, resets the shared counter
 * to 3 so the next prompt counts from the start, then dismisses the dialog.
 */
package com.lenovo.lps.sus.control;

import android.content.DialogInterface;

final class PromptOkClickListener
  implements DialogInterface.OnClickListener
{
  final SUSNotificationActivity activity;

  PromptOkClickListener(SUSNotificationActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    if ((this.activity.countdownHandler != null) && (this.activity.countdownRunnable != null))
      this.activity.countdownHandler.removeCallbacks(this.activity.countdownRunnable);
    SUSNotificationActivity.autoHideCountdown = 3;
    dialog.dismiss();
  }
}
