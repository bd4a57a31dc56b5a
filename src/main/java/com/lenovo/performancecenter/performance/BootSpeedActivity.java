/*
 * Lists the apps whose components react to boot completion, connectivity changes or user presence,
 * and lets a rooted user switch each app's components on or off. ItemLoaderThread queries the
 * items off the main thread and posts message 1 to ActivityHandler, which builds the list adapter
 * and the count shown above it. Taps then reach onItemClick, which flips the item in memory and
 * refreshes the list and count. It then writes the new component states on a separate thread. Taps
 * are possible only after the handler has installed the item click listener.
 */
package com.lenovo.performancecenter.performance;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.performance.startup.StartupItem;
import com.lenovo.performance.startup.StartupItem.ComponentEntry;
import com.lenovo.performance.startup.StartupManager;
import com.lenovo.performance.system.CommonUtils;
import com.lenovo.performance.system.WhiteLists;
import com.lenovo.performancecenter.autorun.ComponentListAdapter;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

import galdevio.app.GaldevioActivity;
import galdevio.app.GaldevioPackageManager;
import galdevio.root.RootException;

public class BootSpeedActivity extends GaldevioActivity implements OnClickListener,OnItemClickListener{

	private TextView titleText;
	private TextView countText;
	private ActivityHandler uiHandler;
	
	private List<StartupItem> items;
	/**
	 * Number of items with no enabled component, as counted in ActivityHandler and adjusted in
	 * onItemClick.
	 */
	private int enabledCount;	
	
	private GaldevioPackageManager componentManager;
	private LinearLayout container;
	
	private ComponentListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		setContentView(R.layout.boot_speed);	
		
		View backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(this);	
		TextView backButtonView = (TextView) findViewById(R.id.header_title);
		backButtonView.setText(R.string.boot_speed_title);
		
		
		container = (LinearLayout)findViewById(R.id.root_hint_layout);		
		// The root hint is shown only when the device is not rooted, since taps change nothing
		// without root.
		container.setVisibility(isRooted() ? View.GONE : View.VISIBLE);
				
		titleText = (TextView)findViewById(R.id.root_hint_text);
		countText = (TextView)findViewById(R.id.count_text);			
		
		componentManager = (GaldevioPackageManager) getSystemService("galdevio_package");		
		
		uiHandler = new ActivityHandler();
		new ItemLoaderThread().start();

	}
	
	@Override
	public final boolean isRooted() {
		return super.isRooted();
	}
	
	private void initApplication() {	
		// Shows enabledCount against the total; for example, 3 of 10 items gives the count string
		// followed by "3/10".
		countText.setText(getString(R.string.autorun_enabled_count)+ enabledCount + "/" + items.size());		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {	
		
		// Without root, a tap only highlights the root hint and leaves the item unchanged.
		if(!isRooted()){
			container.setBackgroundResource(R.drawable.root_hint_highlight);		
			titleText.setTextColor(getResources().getColor(R.color.root_hint_highlight_text));
			return;
		}		
		
		final StartupItem item = items.get(position);		
		// z is the new state: an item with any enabled component is switched off, and an item with
		// none is switched on.
		final boolean z = !item.hasEnabledComponent();
		item.setEnabled(z);
		adapter.notifyDataSetChanged();
		
		// The check runs after setEnabled, so an item just switched on lowers the count and one
		// switched off raises it, which keeps it counting items without enabled components.
		if(item.hasEnabledComponent())
			enabledCount--;
		else
			enabledCount++;	
		
		initApplication();
        final ArrayList<ComponentEntry> componentItems = item.getEntries();		
		// Component writes run off the main thread, and the list and count already show the new
		// state before they finish.
		new Thread(){
			@Override
			public void run() {				
				for(ComponentEntry ci : componentItems){
					int settingState = z ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
					ComponentName componentName = ci.getComponent();
					Log.i("BootSpeedActivity", "setComponentEnableSetting..." + componentName.getPackageName() + "/" + componentName.getClassName() + " " + z);
					try {
						componentManager.setComponentEnabled(componentName, settingState);
					} catch (RootException e) {						
						e.printStackTrace();
					}
				}				
			}
		}.start();
		
		ActivityTracker.trackAction(item.getPackageName(), this);		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			finish();
			break;
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}	

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	final class ItemLoaderThread extends Thread{
		
		@Override
		public void run() {
			// All settings are applied before queryItems, which returns the startup items for the
			// three broadcast intents below.
			StartupManager smanager = new StartupManager(BootSpeedActivity.this);
			smanager.setManageAppsOnly();
			smanager.setManageAppList(WhiteLists.getCloudWhiteList());
			smanager.setNotManageAppList(WhiteLists.getSafeCenterWhiteList());
			smanager.setSorted(true);
			
			Intent[] requiredIntents = {new Intent("android.intent.action.BOOT_COMPLETED"),new Intent("android.net.conn.CONNECTIVITY_CHANGE"),new Intent("android.intent.action.USER_PRESENT")}; 
			items=smanager.queryItems(requiredIntents);	
			
			PackageManager packageManager = getPackageManager();
			for(StartupItem item : items){
				String packageName = item.getPackageName();
				ApplicationInfo packageInfo;
				try {
					packageInfo = packageManager.getApplicationInfo(packageName, 0);
					// Label and icon come from the installed package; concatenating with an empty
					// string turns the label into a String.
					item.setLabelAndIcon(packageInfo.loadLabel(packageManager) + "",CommonUtils.drawableToBitmap(packageInfo.loadIcon(packageManager)));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}				
			}
			
			// Message 1 tells the main thread that items is ready to display.
			uiHandler.sendEmptyMessage(1);
		}
		
	}	
	
	final class ActivityHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {	
			switch(msg.what){
			case 1:
				findViewById(R.id.loading_layout).setVisibility(View.GONE);	
				adapter = new ComponentListAdapter(BootSpeedActivity.this, items);
				ListView list = (ListView)findViewById(R.id.autorun_list);				
				list.setAdapter(adapter);
				list.setOnItemClickListener(BootSpeedActivity.this);
				
				// Counts the items that have no enabled component, to seed enabledCount.
				int count = 0;
				for(StartupItem item : items){
					if (!item.hasEnabledComponent()) {
						count++;
					}
				}

				enabledCount = count;
				initApplication();
				break;
			}
		}
		
	}	

}
