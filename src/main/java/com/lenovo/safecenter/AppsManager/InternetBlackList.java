/*
 * Lets the user mark installed apps whose background internet access is to be blocked, using a
 * list loaded off the UI thread. onCreate starts a thread that fills the static sys_apps list and
 * the selected count from OperateApp, then posts message 0 to the handler, which shows either the
 * list or the empty text. Each tap or bulk action sets selected flags (1 marks an app as denied),
 * updates count and the tip, and calls applyRules. applyRules saves the selected uids to
 * preferences and runs OperateApp's script on another thread. onPause writes the list to
 * AppDatabase.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.database.OperateApp;
import com.lenovo.safecenter.support.AppInfo;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.ArrayList;

public class InternetBlackList extends Activity {
	private TextView select_tip;
	private TextView title;
	private ImageView perm_icon;
	private ListView  appList;
	/**
	 * Static, so any other instance of this activity shares it; the loader thread fills it, and
	 * the UI first reads it when message 0 arrives.
	 */
	private static ArrayList<AppInfo> sys_apps;
	private ProgressBar progress;
	private TextView  empty;
	private TextView allinfo;
	private TextView selectAll;
	private TextView selectNone;
	private boolean success = false;
	/**
	 * Number of apps with selected == 1; the click handlers keep it in step, and setSelectTip
	 * compares it with sys_apps.size() to choose the tip wording.
	 */
	private int count = 0;
	
	/**
	 * Uids read from the "system info" preferences in init, where a missing key reads as 0.
	 * saveList uses them to add a partner uid whenever one of them is selected.
	 */
	private int uid_pushCM;
	private int uid_push;
	private int uid_weath;
	private int uid_home;
	private SharedPreferences prefs; 
	
	public static final String SYSENABLED = "system enabled";
	public static final String SYSINFO = "system info";
	public static final String SELECTED = "selected uids";
	public static final String RESUIDS = "reserved uids";
	public static final String PUSHUID = "push engine uid";
	public static final String PUSHCMUID = "push content manger uid";
	public static final String WEATHUID = "weather uid";
	public static final String HOMEUID = "home uid";
	
	
	private Handler handler = new Handler(){ //handler子类
		public void handleMessage(Message msg){   
	         switch (msg.what) {
	          // Sent once by the loader thread. For an empty list the buttons are disabled;
	          // otherwise the progress bar is hidden and the list is built and enabled.
	          case 0:
	        	  if(sys_apps.size() == 0){
	        		  empty.setVisibility(View.VISIBLE);
	        		  selectAll.setEnabled(false);
	        		  selectNone.setEnabled(false);
	        	  } else {
	        		  empty.setVisibility(View.GONE);
	        		  progress.setVisibility(View.GONE);
	        		  setSelectTip();
	        		  showApplications();
	        		  setEnable(true);
	        	  }
	        	  break;
	          // Sent after each selection change so the tip shows the new count.
	          case 1:
	        	  setSelectTip();
	        	  break;
	         default:
	             break;
	         }      
	     }   
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.second_main);
		init();
		progress.setVisibility(View.VISIBLE);
		// Loading runs off the UI thread, and the results come back through handler message 0,
		// since views may only be touched on the UI thread.
		Thread thread = new Thread(){    
			public void run(){
					sys_apps = OperateApp.getApps(InternetBlackList.this);
					count = OperateApp.count;
					handler.sendMessage(handler.obtainMessage(0));
			}
		};    
		thread.start();
	
	}
	
	/**
	 * Uses the "all apps" wording when every app is selected and the number otherwise. For
	 * example, 3 of 10 selected gives the count form with 3, and 10 of 10 gives the all-apps form.
	 */
	private void setSelectTip(){
		String tip = null;
		if (count == sys_apps.size()) {
			tip = getString(R.string.forbid)+" "+getString(R.string.all_apps)
					+" "+getString(R.string.apps)+getString(R.string.to_internet_back);
		} else {
			tip = getString(R.string.forbid)+" "+count+" "+getString(R.string.apps)
					+getString(R.string.to_internet_back);
		}
		select_tip.setText(tip);
	}
	
	private void init() {
		title = (TextView)findViewById(R.id.txt_title);
		title.setText(R.string.internet_backbround);
		select_tip = (TextView)findViewById(R.id.select_tip);
		perm_icon = (ImageView)findViewById(R.id.perm_icon);
		perm_icon.setBackgroundResource(R.drawable.net_big);
		selectAll = (TextView)findViewById(R.id.selectall);
		selectNone = (TextView)findViewById(R.id.offall);
		appList = (ListView) findViewById(R.id.listView);
		appList.setOnItemClickListener(itemListener);
		empty = (TextView)findViewById(R.id.txt_empty);
		progress = (ProgressBar)findViewById(R.id.progress_bar);
		selectAll.setOnClickListener(clickListener);
		selectNone.setOnClickListener(clickListener);
		allinfo = (TextView)findViewById(R.id.infoall);
		allinfo.setVisibility(View.GONE);
		// Buttons stay disabled until the loaded list is shown.
		setEnable(false);
		prefs = getSharedPreferences(SYSINFO,Context.MODE_PRIVATE);
		uid_pushCM = prefs.getInt(PUSHCMUID, 0);
	    uid_push = prefs.getInt(PUSHUID, 0);
	    uid_home = prefs.getInt(HOMEUID, 0);
	    uid_weath = prefs.getInt(WEATHUID, 0);
	}
	

    /**
     * The adapter reads sys_apps directly, so changes to the items show after invalidateViews
     * without a new adapter.
     */
    private void showApplications() {
          final LayoutInflater inflater = getLayoutInflater();
          ListAdapter adapter = new ArrayAdapter<AppInfo>(this, R.layout.second_item, R.id.app_name, sys_apps) {  
              public View getView(int position, View convertView, ViewGroup parent) {  
            	 
                  ListEntry entry;
                  AppInfo app = sys_apps.get(position);
                 
                  // Recycled rows keep their ListEntry in the tag, so findViewById runs only when
                  // a row is first inflated.
                  if (convertView == null) {
                      convertView = inflater.inflate(R.layout.second_item, parent, false);
                      entry = new ListEntry();
                      entry.box = (ImageView) convertView.findViewById(R.id.itemcheck);
                      entry.text = (TextView) convertView.findViewById(R.id.app_name);
                      entry.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                      convertView.setTag(entry);
                  } else {
                      entry = (ListEntry) convertView.getTag();
                  }
                  entry.text.setText(app.name);
                  entry.icon.setImageDrawable(app.icon);
                  // A value of 0 draws the granted icon; any other value draws the denied icon.
                  if(app.selected == 0) {
                	 entry.box.setBackgroundResource(R.drawable.perm_grant);
                  } else {
                	 entry.box.setBackgroundResource(R.drawable.perm_deny);
                  }
                  return convertView;
              }
          };
          appList.setAdapter(adapter);
      }
    private void setEnable(boolean bln) {
    	selectAll.setEnabled(bln);
	    selectNone.setEnabled(bln);
    }
    
    private void setClickable(boolean bln) {
    	selectAll.setClickable(bln);
	    selectNone.setClickable(bln);
    }
    
    /**
     * The buttons are made unclickable until the worker thread reports back through the local
     * handler, which re-enables them and shows an alert if the script failed. On that thread
     * saveList runs before runScript, so the preferences hold the new selection first.
     */
    private boolean applyRules() {
    	final Handler handler = new Handler(){ 
    		public void handleMessage(Message msg) { 
    			setClickable(true);
    			if(!success) {
    				OperateApp.alert(InternetBlackList.this, R.string.error, getString(R.string.info_failed));
    			} 
    		}
    	};
    	setClickable(false);
    	Thread thread = new Thread(){ 
    		public void run(){
    			  saveList();
    			  success = OperateApp.runScript(InternetBlackList.this, true);
    			  Message msg = new Message();  
                  msg.what = 0;  
                  handler.sendMessage(msg);            	
    		}
    	};
    	thread.start();
    	return success;
    }
    
    /**
     * Builds a string of uids, each followed by ";", for apps with selected == 1. The push uid
     * brings the push content uid with it, and the weather uid brings the home uid. For example, a
     * plain app 10061 plus the uid_push app give "10061;<uid_push>;<uid_pushCM>;". Any exception
     * is only logged, and nothing is committed.
     */
    private void saveList() {
    	try {
    		String selstr = "";
    		for(int i=0;i<sys_apps.size();i++){
        		if(sys_apps.get(i).selected == 1){
        			if(sys_apps.get(i).uid == uid_push){
        				selstr += sys_apps.get(i).uid + ";";
        				selstr += uid_pushCM + ";";
        			}else if(sys_apps.get(i).uid == uid_weath){
        				selstr += sys_apps.get(i).uid + ";";
        				selstr += uid_home + ";";
        			}else{
        				selstr += sys_apps.get(i).uid + ";";
        			}
        		}
        		
        	}
        	SharedPreferences.Editor editor = prefs.edit();
		    editor.putString(SELECTED, selstr);
		    editor.commit();
    	} catch (Exception e) {  
    		Log.v("test", e.toString());
    	} 
    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,  
                                long id) {  
            // Toggles one app and keeps count in step: 0 becomes 1 with count + 1, and any other
            // value becomes 0 with count - 1.
            AppInfo app = sys_apps.get(position);
            if(app.selected==0) {
            	app.selected=1;
            	count++;
            	handler.sendMessage(handler.obtainMessage(1));
            } else {
            	app.selected=0;
            	count--;
            	handler.sendMessage(handler.obtainMessage(1));
            }
            appList.invalidateViews();// 使listview中的checkbox显示改变
            // Every single tap saves and applies the whole list at once.
            applyRules();
        }  
    }; 
    
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The selectall button clears every selected flag to 0 (all granted) and offall sets
			// every flag to 1 (all denied); count is reset to 0 or to the list size to match.
			case R.id.selectall:
				try {
					for(AppInfo item :sys_apps){
						item.selected = 0;
					}
					appList.invalidateViews();
					count = 0;
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.offall:
				try {
					for(AppInfo item :sys_apps){
						item.selected = 1;
					}
					appList.invalidateViews();
					count = sys_apps.size();
					handler.sendMessage(handler.obtainMessage(1));
				} catch (Exception e) {
					e.printStackTrace();
				}				
				break;
			default:
				break;
			}
			// Applied after either bulk change so the saved uids and the script follow it.
			applyRules();
		}
	};
  
  private static class ListEntry {
      private ImageView box;
      private TextView text;
      private ImageView icon;
  }
  
  @Override
	protected void onPause() {
		super.onPause();
		// Persists the selection flags to AppDatabase each time the activity leaves the
		// foreground.
		insertToDatabase();
		TrackEvent.trackPause(InternetBlackList.this);  
	}
  
  @Override
	protected void onResume() {
        TrackEvent.trackResume(InternetBlackList.this);
		super.onResume();
	}
  
  private void insertToDatabase(){
      AppDatabase db = new AppDatabase(this);
      db.updateApp(sys_apps);
  }
}
