/*
 * Drives the auto-hide countdown of the prompt dialog in SUSNotificationActivity, using the
 * counter, dialog and package name kept as static fields there, plus the activity's handler and
 * runnable. Each run lowers the counter, writes it into the dialog's time view and reposts itself
 * 1.5 seconds later. At zero it stops reposting, dismisses the dialog and resets the counter to 3.
 */
package com.lenovo.lps.sus.control;

import android.widget.TextView;
import com.lenovo.lps.sus.utils.SUSUtils;

// Counts the prompt dialog down once per tick and dismisses it when it reaches zero.
final class AutoHideRunnable
  implements Runnable
{
  final SUSNotificationActivity activity;

  AutoHideRunnable(SUSNotificationActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // The guard stops the counter at zero. Starting from 3, the runs show 2 and then 1, and the
    // third run reaches 0 and dismisses.
    if (SUSNotificationActivity.autoHideCountdown.intValue() > 0)
      SUSNotificationActivity.autoHideCountdown = SUSNotificationActivity.autoHideCountdown.intValue() - 1;
    if (SUSNotificationActivity.autoHideCountdown.intValue() == 0)
    {
      if (this.activity.countdownHandler != null)
        this.activity.countdownHandler.removeCallbacks(this.activity.countdownRunnable);
      if ((SUSNotificationActivity.promptDialog != null) && (this.activity.appContext != null) && (SUSNotificationActivity.promptDialog != null))
      {
        SUSNotificationActivity.promptDialog.dismiss();
        // The reset happens only inside this branch. If the dialog or context is null, the counter
        // stays at 0.
        SUSNotificationActivity.autoHideCountdown = 3;
      }
    }
    else
    {
      String countdownText = SUSNotificationActivity.autoHideCountdown.toString();
      if ((countdownText != null) && (countdownText.length() > 0) && (SUSNotificationActivity.promptDialog != null) && (this.activity.appContext != null))
      {
        TextView timeView = (TextView)SUSNotificationActivity.promptDialog.findViewById(SUSUtils.getResourceId(this.activity.appContext, SUSNotificationActivity.packageName, "SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_TIME"));
        if (timeView != null)
          timeView.setText(countdownText);
      }
      if ((this.activity.countdownHandler != null) && (this.activity.countdownRunnable != null))
      {
        // Removing before posting keeps at most one pending tick, so a repeated run does not speed
        // up the countdown.
        this.activity.countdownHandler.removeCallbacks(this.activity.countdownRunnable);
        this.activity.countdownHandler.postDelayed(this.activity.countdownRunnable, 1500L);
      }
    }
  }
}
