package com.lenovo.safecenter.notificationintercept;

import android.content.Context;

final class NotificationReceiver$3 implements Runnable{
    final Context context;
    final NotificationReceiver this$0;

    NotificationReceiver$3(NotificationReceiver notificationreceiver, Context context1){
        this.this$0 = notificationreceiver;
        context = context1;
    }

    public final void run(){
           BlackListUpdater.applyRules(context);
    }
}
