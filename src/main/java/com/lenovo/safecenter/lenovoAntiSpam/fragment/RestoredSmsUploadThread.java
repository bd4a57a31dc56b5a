/*
 * Sends one restored SMS to the server on a background thread. The record's number and body go
 * into a one-element JSON array, which is URL-encoded as UTF-8 and posted along with the
 * URL-encoded device id through HttpHelper.sendPost. The reply's status code is only logged, and
 * any failure is printed and dropped, so nothing is reported back to the fragment.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.util.Log;

import com.lenovo.safecenter.lenovoAntiSpam.util.HttpHelper;
import com.lenovo.safecenter.util.CallSmsRecord;

import org.apache.commons.httpclient.methods.PostMethod;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

final class RestoredSmsUploadThread extends Thread {
    final CallSmsRecord record;

    final String deviceId;

    final SmsLogFragment fragment;

    RestoredSmsUploadThread(SmsLogFragment fragment, CallSmsRecord q, String s) {
        super();
        this.fragment = fragment;
        this.record = q;
        this.deviceId = s;
    }

    @Override
    public final void run() {
        try {
            int returCode = 0;
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            // recoveryno carries the record's number and content the message body.
            jsonObject.put("recoveryno", this.record.getPhoneNumber());
            jsonObject.put("content", this.record.getSmsContent());
            jsonArray.put(jsonObject);
			String str = jsonArray.toString();
			// upload the sms to the server
			PostMethod helper = HttpHelper.sendPost("http://api.example/sss/1.0/recoverysms", "sms", URLEncoder.encode(str, "UTF-8"), "deviceid", URLEncoder.encode(deviceId, "UTF-8"));
			returCode = helper.getStatusCode();
			Log.e("sms_debug*****", "SmsLogFragment" + "-------------------" + "uploadToNet" + "--------------" + "returnCode::" + returCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
