/*
 * Handles the broadcast tagged "SENT_SMS_ACTION" that reports whether an outgoing text message
 * went through, judged by the result code attached to the broadcast. On success it loads the
 * latest sent-message record through AppDbHelper and, when Const.recordSentSms is on, copies its
 * address, date and body into a ContentValues row marked read and sent. It then shows a success
 * toast if PlatformConfig.showSentToast allows. Any other code gets a failure toast.
 */
package com.lenovo.safecenter.broadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.platform.PlatformConfig;
import com.lenovo.safecenter.util.AntiTapLog;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.R;

public class SmsBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("SENT_SMS_ACTION")) { 
            int result = getResultCode();
            switch (result) {
                case Activity.RESULT_OK:
                    AppDbHelper helper = new AppDbHelper(context);
                    AntiTapLog Log = helper.getSendSmsLog();
                    // A missing log record, or the recording switch being off, skips building the
                    // row but not the success toast below.
                    if(Log != null && Const.recordSentSms){
                        String address = Log.address;
                        String date = Log.date ;
                        String body = Log.body ;   
                        ContentValues values = new ContentValues();  
                        values.put("address", address);
                        values.put("date", date);
                        values.put("read",  1);
                        values.put("status", -1);
                        // 2 = sent message type
                        values.put("type",  2);
                        values.put("body", body);
                    }
                    if(PlatformConfig.showSentToast){
                        Toast.makeText(context, context.getString(R.string.sms_send_success), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Every code other than RESULT_OK, whatever its cause, ends up here and shows the
                // same failure message.
                default:
                    Toast.makeText(context, context.getString(R.string.sms_send_failed), Toast.LENGTH_SHORT).show(); 
                    break;
            }
        }
    }
}
