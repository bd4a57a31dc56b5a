/*
 * Runs the auto-hide countdown of SUSCustdefNotificationActivity, sharing that class's static
 * counter, context and package name and reposting through the activity's handler. Each tick lowers
 * the counter by one, writes it into the time view and schedules the next tick 1.5 seconds later.
 * Reaching zero cancels pending ticks, resets the counter to 3 and finishes the activity.
 */
package com.lenovo.lps.sus.control;

import android.widget.TextView;
import com.lenovo.lps.sus.utils.SUSUtils;

// Counts the custom notification down once per tick and closes it when it reaches zero.
final class CustdefCountdownRunnable
  implements Runnable
{
  final SUSCustdefNotificationActivity activity;

  CustdefCountdownRunnable(SUSCustdefNotificationActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (SUSCustdefNotificationActivity.autoHideCountdown.intValue() > 0)
      SUSCustdefNotificationActivity.autoHideCountdown = SUSCustdefNotificationActivity.autoHideCountdown.intValue() - 1;
    if (SUSCustdefNotificationActivity.autoHideCountdown.intValue() == 0)
    {
      if (this.activity.countdownHandler != null)
        this.activity.countdownHandler.removeCallbacks(this.activity.countdownRunnable);
      // The reset comes before finish, so a reopened activity counts down from 3 again instead of
      // starting at 0.
      SUSCustdefNotificationActivity.autoHideCountdown = 3;
      this.activity.finish();
    }
    else
    {
      String countdownText = SUSCustdefNotificationActivity.autoHideCountdown.toString();
      if ((countdownText != null) && (countdownText.length() > 0) && (SUSCustdefNotificationActivity.appContext != null))
      {
        TextView timeView = (TextView)this.activity.findViewById(SUSUtils.getResourceId(SUSCustdefNotificationActivity.appContext, SUSCustdefNotificationActivity.packageName, "SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW_TIME"));
        if (timeView != null)
          timeView.setText(countdownText);
      }
      if ((this.activity.countdownHandler != null) && (this.activity.countdownRunnable != null))
      {
        // Removing first leaves at most one pending tick queued, so repeated runs cannot stack up.
        this.activity.countdownHandler.removeCallbacks(this.activity.countdownRunnable);
        this.activity.countdownHandler.postDelayed(this.activity.countdownRunnable, 1500L);
      }
    }
  }
}
