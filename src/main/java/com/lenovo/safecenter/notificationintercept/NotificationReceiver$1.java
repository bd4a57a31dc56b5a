package com.lenovo.safecenter.notificationintercept;

import android.content.Context;

import com.lenovo.safecenter.notificationintercept.support.AdDataProvider;
import com.lenovo.safecenter.notificationintercept.support.DefaultNotifyCleaner;

final class NotificationReceiver$1 implements Runnable{
    final Context context;
    final  NotificationReceiver this$0;
    
    NotificationReceiver$1(NotificationReceiver notificationreceiver, Context context1){
        this.this$0 = notificationreceiver;
        context = context1;
    }

    public final void run(){
    	
        AdDataProvider cleaner = new DefaultNotifyCleaner();
        cleaner.getNotiAds(context);
    }
}
