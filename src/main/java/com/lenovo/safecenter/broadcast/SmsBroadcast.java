/*
 * Counts SMS messages sent successfully. On "SENT_SMS_ACTION" with result RESULT_OK, it adds one
 * to the monthly counter in Const, stamps the statistics time, tells observers to refresh, and
 * shows a toast if the platform config enables it.
 */
package com.lenovo.safecenter.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.platform.PlatformConfig;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.ZendeRenObservable;

public class SmsBroadcast extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("lenovo.backgroud.sendsms")) {
		}
        if(intent.getAction().equals("SENT_SMS_ACTION")) {
			// The result code comes from the sent-SMS pending intent; any code other than
			// RESULT_OK goes to default and is not counted.
			int result = getResultCode();
			switch (result) {
				case Activity.RESULT_OK:
					Const.setSmsSendNumCurrMonth(Const.getSmsSendNumCurrMonth()+1);
					Const.setSmsSendNumStatisticsTime(System.currentTimeMillis());
					ZendeRenObservable.get(context).noticeRefreshSmsSentNumCurrMonth();
					if(PlatformConfig.showSentToast) {
						Toast.makeText(context, context.getString(R.string.sendsms_success), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
			}
		}
	}
	
}
