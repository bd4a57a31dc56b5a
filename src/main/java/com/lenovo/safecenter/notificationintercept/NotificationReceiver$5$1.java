package com.lenovo.safecenter.notificationintercept;

import java.util.List;

final class NotificationReceiver$5$1 implements Runnable{
    final List whiteList;
    final List blackList;
    final NotificationReceiver$5 this$1;
    
    NotificationReceiver$5$1(NotificationReceiver$5 callback, List list, List list1){
        this.this$1 = callback;
        whiteList = list;
        blackList = list1;
    }

    public final void run(){
        BlackListUpdater.saveLists(whiteList, blackList, this.this$1.context);
        BlackListUpdater.applyRules(this.this$1.context);
    }
}
