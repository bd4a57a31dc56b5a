package com.lenovo.safecenter.notificationintercept;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.safecenter.notificationintercept.support.BlackListCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import zenderen.net.bean.SyncResult;
import zenderen.net.sync.SyncFetcher;
import zenderen.net.sync.SyncRequest;

final class NotificationReceiver$4 extends Thread{
    final SharedPreferences preferences;
    final Context context;
    final NotificationReceiver this$0;
    
    NotificationReceiver$4(NotificationReceiver notificationreceiver, SharedPreferences sharedpreferences, Context context1){
        super();
        this.this$0 = notificationreceiver;
        preferences = sharedpreferences;
        context = context1;
    }

    public final void run(){
    	
        try{
        	Map<String, String> syncParams = new HashMap<String, String>();
        	syncParams.put("lastintag", preferences.getString("notification_black_lastiingtag", "0"));
        	syncParams.put("expiredtag", preferences.getString("notification_black_expiredtag", "0"));
        	
			SyncRequest adblockerCloudSupport = new SyncFetcher();
        	SyncResult pojo = adblockerCloudSupport.fetch(syncParams);
        	if (pojo == null) {
        		return;
        	}
        	
        	Log.e("noti_dev", "updateNotificationBlack pojo lastinglist = " + pojo.getLastinlist().size()
        			+ "  expiredlist = " + pojo.getExpiredlist().size());
        	
			NotificationCleaner.updateBlackList(pojo.getLastinlist(), pojo.getExpiredlist());
			
			saveBlackList(context, pojo);
	        
			//记录请求结果
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("notification_black_lastiingtag", pojo.getLastintag() + "");
			editor.putString("notification_black_expiredtag", pojo.getExpiredtag() + "");
			editor.commit();
       } catch(Exception exception){}
        this.this$0.updateRequested = true;
        return;
    }
    
    private static void saveBlackList(Context context, SyncResult pojo) {
    	File file;
		
		try {
			file = new File(context.getFilesDir().getAbsolutePath() + "/notifyblack");
			String line = null;
		    if (!file.exists()) {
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
