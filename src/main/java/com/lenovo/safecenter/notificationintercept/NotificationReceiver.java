/*
 * Handles one broadcast action and dispatches on its integer "action" extra, handing most work to
 * NotificationCleaner, BlackListUpdater, ProxyHolder or one of the nested tasks. The nested tasks
 * run on new threads so onReceive returns quickly. Case 5 both syncs the notification black list
 * and requests a URL list update. The sync sends the stored tags, merges the returned lasting and
 * expired lists into memory and into an encoded file, then stores the new tags. The URL callback
 * stores a timestamp and saves and applies the white and black lists. Every task keeps a reference
 * to the receiver, but only BlackListSyncThread uses it, to reset updateRequested.
 */
package com.lenovo.safecenter.notificationintercept;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lenovo.safecenter.notificationintercept.support.AdDataProvider;
import com.lenovo.safecenter.notificationintercept.support.BlackListCodec;
import com.lenovo.safecenter.notificationintercept.support.DefaultNotifyCleaner;
import com.lenovo.safecenter.utils.cloud.CloudCallbackHost;
import com.lenovo.safecenter.utils.cloud.CloudUpdater;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import zenderen.net.ProxyHolder;
import zenderen.net.bean.SyncResult;
import zenderen.net.sync.SyncFetcher;
import zenderen.net.sync.SyncRequest;

public class NotificationReceiver extends BroadcastReceiver{
    // true while no black list update thread is running
    boolean updateRequested = true;
    
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored.
		if(intent.getAction().equals("com.lenovo.safecenter.notification.intercept")){
			
			// A missing extra reads as 0, which reaches the default branch and does nothing.
			int action = intent.getIntExtra("action", 0);
			Log.e("noti_dev", "NotificationReceiver  Action == " + intent.getAction() + " action = " + action);
			
			switch(action){
			case 1:
				
				NotificationCleaner.refresh(context);
				
				break;
				
			case 3:
				
				new Thread(new NotiAdScanTask(this, context)).start();
				
				break;
				
			case 4:
				{
					Log.e("noti_dev", " NotificationReceiver apkFirstInit !! ");
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
					// The flag defaults to true, so the first broadcast sees true, stores false
					// and applies the rules. Later broadcasts skip the work until the preferences
					// are cleared.
					boolean hasDataInit = sp.getBoolean("ad_switch_init", true);

					if (hasDataInit) {
				           SharedPreferences.Editor editor = sp.edit();
				           editor.putBoolean("ad_switch_init", false);
				           editor.commit();
					}

					if (hasDataInit) {
						new Thread(new ApplyRulesTask(this, context)).start();
					}
				}
				
				break;
				
			case 5:
				{
					ProxyHolder.disable();
			       
					// The flag is cleared before the sync thread starts, so a second case-5
					// broadcast to this receiver does not start another sync while one is running.
					if (updateRequested) {
			            updateRequested = false;
			            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			            new BlackListSyncThread(this, sp, context).start();
			        }
			        
				   Log.e("noti_dev", " NotificationReceiver updateUrl !! ");
				   // The URL update is requested on every case-5 broadcast and is not gated by
				   // updateRequested.
				   CloudUpdater.updateUrl(context, new UrlUpdateCallback(this, context));
				}
			   break;
			   
			case 6:
				{
					String pkgname = intent.getStringExtra("pkgname");
					new PackageAdScanThread(this, context, pkgname).start();
				}
				
				break;
				
			// These three codes run synchronously on the receiver's thread, unlike the other
			// cases, which start threads.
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
	
    static final class NotiAdScanTask implements Runnable{
        final Context context;
        final  NotificationReceiver receiver;
    
        NotiAdScanTask(NotificationReceiver notificationreceiver, Context context1){
            this.receiver = notificationreceiver;
            context = context1;
        }

        public final void run(){
    	
            // Scans all notification ads through the AdDataProvider interface, with no package
            // filter.
            AdDataProvider cleaner = new DefaultNotifyCleaner();
            cleaner.getNotiAds(context);
        }
    }

    static final class PackageAdScanThread extends Thread{
        final Context context;
        final NotificationReceiver receiver;
        final String packageName;
    
        PackageAdScanThread(NotificationReceiver notificationreceiver, Context context1, String s){
            super();
            this.receiver = notificationreceiver;
            context = context1;
            packageName = s;
        }

        public final void run(){
            // Failures in either scan are only printed, and the refresh check below still runs
            // because it sits outside the try.
            try{
            	String pkg = packageName;
    	        AdDataProvider cleaner = new DefaultNotifyCleaner();
    	        cleaner.getNotiAdsByPkg(context, pkg);
	        
    	        cleaner.getAdApksByPkg(context, pkg);
	        
            } catch(Exception exception){
                exception.printStackTrace();
            }
            // The notification cleaner is refreshed only when the scanned package equals this
            // literal package name.
            if ("com.lenovo.safecenter".equals(packageName)) {
            	NotificationCleaner.refresh(context);
            }
        }
    }

    static final class ApplyRulesTask implements Runnable{
        final Context context;
        final NotificationReceiver receiver;

        ApplyRulesTask(NotificationReceiver notificationreceiver, Context context1){
            this.receiver = notificationreceiver;
            context = context1;
        }

        public final void run(){
               BlackListUpdater.applyRules(context);
        }
    }

    static final class BlackListSyncThread extends Thread{
        final SharedPreferences preferences;
        final Context context;
        final NotificationReceiver receiver;
    
        BlackListSyncThread(NotificationReceiver notificationreceiver, SharedPreferences sharedpreferences, Context context1){
            super();
            this.receiver = notificationreceiver;
            preferences = sharedpreferences;
            context = context1;
        }

        public final void run(){
    	
            try{
            	Map<String, String> syncParams = new HashMap<String, String>();
            	// When no sync has succeeded yet, both tags are sent as "0". The keys read here
            	// must match the ones written below, including their spelling.
            	syncParams.put("lastintag", preferences.getString("notification_black_lastiingtag", "0"));
            	syncParams.put("expiredtag", preferences.getString("notification_black_expiredtag", "0"));
        	
    			SyncRequest adblockerCloudSupport = new SyncFetcher();
            	SyncResult pojo = adblockerCloudSupport.fetch(syncParams);
            	if (pojo == null) {
            		return;
            	}
        	
            	Log.e("noti_dev", "updateNotificationBlack pojo lastinglist = " + pojo.getLastinlist().size()
            			+ "  expiredlist = " + pojo.getExpiredlist().size());
        	
    			// Memory and file are updated first and the tags are written last, so if the first
    			// step throws, the tags are not advanced and the next sync asks for the same
    			// changes.
    			NotificationCleaner.updateBlackList(pojo.getLastinlist(), pojo.getExpiredlist());
			
    			saveBlackList(context, pojo);
	        
    			//记录请求结果
    			SharedPreferences.Editor editor = preferences.edit();
    			// Concatenating with "" turns whatever the tag getters return into the stored
    			// strings.
    			editor.putString("notification_black_lastiingtag", pojo.getLastintag() + "");
    			editor.putString("notification_black_expiredtag", pojo.getExpiredtag() + "");
    			editor.commit();
           } catch(Exception exception){}
            // Reached after success or after a caught exception, which lets the next case-5
            // broadcast start a new sync.
            this.receiver.updateRequested = true;
            return;
        }
    
        /**
         * Rebuilds the stored black list as a set: it decodes each non-empty line of the file,
         * adds the lasting entries and removes the expired ones. For example, file {a, b} with
         * lasting [c] and expired [a] becomes {b, c}. Duplicates collapse, and line order follows
         * HashSet iteration, not the file.
         */
        private static void saveBlackList(Context context, SyncResult pojo) {
        	File file;
		
    		try {
    			file = new File(context.getFilesDir().getAbsolutePath() + "/notifyblack");
    			String line = null;
    		    if (!file.exists()) {
    				// Creating an empty file lets the read loop below run on the first sync
    				// instead of failing.
    				file.createNewFile();
    			}
			
    		    Set<String> mSet = new HashSet<String>() ;
    		    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
    			while ((line = reader.readLine()) != null) {
    				if (!"".equals(line)) {
    					mSet.add(new String(BlackListCodec.decode(line.getBytes())));
    				}
    			}
    			reader.close();
			
    			if (pojo.getLastinlist() != null) {
    			    mSet.addAll(pojo.getLastinlist());
    			}
    			if (pojo.getExpiredlist() != null) {
    			    mSet.removeAll(pojo.getExpiredlist());
    			}
			
    			// FileWriter truncates, so the whole merged set is rewritten with one encoded
    			// entry per line.
    			FileWriter mWriter = new FileWriter(file);
    			StringBuilder builder = new StringBuilder();
    			for (String str : mSet) {
    			    builder.append(new String(BlackListCodec.encode(str.getBytes()))).append("\n");
    			}
    			mWriter.write(builder.toString());
    			mWriter.flush();
    			mWriter.close();
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    		}
        }
    }

    static final class UrlUpdateCallback implements CloudCallbackHost.UpdateCallback{
        final NotificationReceiver receiver;
        final Context context;
    
        UrlUpdateCallback(NotificationReceiver notificationreceiver, Context context1){
            this.receiver = notificationreceiver;
            context = context1;
        }

        public final void onError(int rtid, int result){
        }

        public final void onResult(int rtid, Object result){
        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    		SharedPreferences.Editor editor = sp.edit();
    		// The timestamp is stored on every result, even when the result is not a Map.
    		editor.putLong("url_timestamp", System.currentTimeMillis());
    		editor.commit();
		
    		if (result instanceof Map) {
    			// A missing key yields null, and that null list is passed on to saveLists.
    			final List<String> whiteList = (List<String>) ((Map<Object, Object>) result).get("whiteList");
    			final List<String> blackList = (List<String>) ((Map<Object, Object>) result).get("blackList");
			
    			// Saving and applying run on a new thread rather than on the callback's thread.
    			new Thread(new SaveUrlListsTask(this, whiteList, blackList)).start();
    		}
        }

        static final class SaveUrlListsTask implements Runnable{
            final List whiteList;
            final List blackList;
            final UrlUpdateCallback callback;
    
            SaveUrlListsTask(UrlUpdateCallback callback, List list, List list1){
                this.callback = callback;
                whiteList = list;
                blackList = list1;
            }

            public final void run(){
                // The lists are saved before applyRules runs. This is the same applyRules call
                // used by action 4 and by code 9527.
                BlackListUpdater.saveLists(whiteList, blackList, this.callback.context);
                BlackListUpdater.applyRules(this.callback.context);
            }
        }
    }
}
