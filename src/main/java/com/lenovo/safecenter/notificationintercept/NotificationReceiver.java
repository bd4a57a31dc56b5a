package com.lenovo.safecenter.notificationintercept;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.safecenter.utils.cloud.CloudUpdater;

import zenderen.net.ProxyHolder;

public class NotificationReceiver extends BroadcastReceiver{
    // true while no black list update thread is running
    boolean updateRequested = true;
    
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.lenovo.safecenter.notification.intercept")){
			
			int action = intent.getIntExtra("action", 0);
			Log.e("noti_dev", "NotificationReceiver  Action == " + intent.getAction() + " action = " + action);
			
			switch(action){
			case 1:
				
				NotificationCleaner.refresh(context);
				
				break;
				
			case 3:
				
				new Thread(new NotificationReceiver$1(this, context)).start();
				
				break;
				
			case 4:
				{
					Log.e("noti_dev", " NotificationReceiver apkFirstInit !! ");
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					boolean hasDataInit = sp.getBoolean("ad_switch_init", true);

					if (hasDataInit) {
				           SharedPreferences.Editor editor = sp.edit();
				           editor.putBoolean("ad_switch_init", false);
				           editor.commit();
					}

					if (hasDataInit) {
						new Thread(new NotificationReceiver$3(this, context)).start();
					}
				}
				
				break;
				
			case 5:
				{
					ProxyHolder.disable();
			       
					if (updateRequested) {
			            updateRequested = false;
			            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			            new NotificationReceiver$4(this, sp, context).start();
			        }
			        
				   Log.e("noti_dev", " NotificationReceiver updateUrl !! ");
				   CloudUpdater.updateUrl(context, new NotificationReceiver$5(this, context));
				}
			   break;
			   
			case 6:
				{
					String pkgname = intent.getStringExtra("pkgname");
					new NotificationReceiver$2(this, context, pkgname).start();
				}
				
				break;
				
			case 9527:
				BlackListUpdater.applyRules(context);
				break;
				
			case 9528:
				BlackListUpdater.removeRules(context);
				break;

			case 9529:
				ProxyHolder.disable();
				break;
				
			default:
				break;
			}
		}
	}
	
}
