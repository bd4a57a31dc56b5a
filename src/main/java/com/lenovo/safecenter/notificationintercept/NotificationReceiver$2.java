package com.lenovo.safecenter.notificationintercept;

import android.content.Context;

import com.lenovo.safecenter.notificationintercept.support.AdDataProvider;
import com.lenovo.safecenter.notificationintercept.support.DefaultNotifyCleaner;

final class NotificationReceiver$2 extends Thread{
    final Context context;
    final NotificationReceiver this$0;
    final String packageName;
    
    NotificationReceiver$2(NotificationReceiver notificationreceiver, Context context1, String s){
        super();
        this.this$0 = notificationreceiver;
        context = context1;
        packageName = s;
    }

    public final void run(){
        try{
        	String pkg = packageName;
	        AdDataProvider cleaner = new DefaultNotifyCleaner();
	        cleaner.getNotiAdsByPkg(context, pkg);
	        
	        cleaner.getAdApksByPkg(context, pkg);
	        
        } catch(Exception exception){
            exception.printStackTrace();
        }
        if ("com.lenovo.safecenter".equals(packageName)) {
        	NotificationCleaner.refresh(context);
        }
    }
}
