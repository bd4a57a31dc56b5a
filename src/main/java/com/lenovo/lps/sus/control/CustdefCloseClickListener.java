/*
 * Closes SUSCustdefNotificationActivity when its close button is clicked. It first resets the
 * shared countdown to 3 so the next showing starts from the full count.
 */
package com.lenovo.lps.sus.control;

import android.view.View;

final class CustdefCloseClickListener
  implements View.OnClickListener
{
  final SUSCustdefNotificationActivity activity;

  CustdefCloseClickListener(SUSCustdefNotificationActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    if (view.equals(this.activity.closeButton))
    {
      SUSCustdefNotificationActivity.autoHideCountdown = 3;
      this.activity.finish();
    }
  }
}
