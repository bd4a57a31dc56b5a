package com.lenovo.safecenter.notificationintercept;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lenovo.safecenter.utils.cloud.CloudCallbackHost;

import java.util.List;
import java.util.Map;

final class NotificationReceiver$5 implements CloudCallbackHost.UpdateCallback{
    final NotificationReceiver receiver;
    final Context context;
    
    NotificationReceiver$5(NotificationReceiver notificationreceiver, Context context1){
        this.receiver = notificationreceiver;
        context = context1;
    }

    public final void onError(int rtid, int result){
    }

    public final void onResult(int rtid, Object result){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("url_timestamp", System.currentTimeMillis());
		editor.commit();
		
		if (result instanceof Map) {
			final List<String> whiteList = (List<String>) ((Map<Object, Object>) result).get("whiteList");
			final List<String> blackList = (List<String>) ((Map<Object, Object>) result).get("blackList");
			
			new Thread(new NotificationReceiver$5$1(this, whiteList, blackList)).start();
		}
    }
}
