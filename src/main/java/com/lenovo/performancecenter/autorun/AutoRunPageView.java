/*
 * One page of the autorun screen: it loads the apps for its category on a background thread, shows
 * them in a list with a disabled-count line, and toggles an app's receivers when its row is
 * tapped. The loader thread only fills apps and disabledCount and then posts messages; all view
 * work happens in UpdateHandler, which runs on the thread that built the view. A tap writes each
 * component's new state through the shared GaldevioPackageManager and keeps the count in step with
 * the change.
 */
package com.lenovo.performancecenter.autorun;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lenovo.performancecenter.autorun.AutoRunApp.AutoRunComponent;
import com.lenovo.safecenter.R;

import galdevio.app.GaldevioPackageManager;
import galdevio.root.RootException;

public class AutoRunPageView extends LinearLayout implements AdapterView.OnItemClickListener {
	
	private List<AutoRunApp> apps;
	private AppListAdapter mAdapter;
	private GaldevioPackageManager packageManager;
	private Context context;
	private UpdateHandler handler;
	private int category;
	private int disabledCount;
	
	public AutoRunPageView(Context context, int category, GaldevioPackageManager galdevioPackageManager) {
		
		super(context);
		View.inflate(context, R.layout.auto_run_page, this);
		this.category = category;
		this.context = context;
		this.packageManager = galdevioPackageManager;
		// Created before the loader starts, so the handler is bound to the constructing thread's
		// looper and already exists when the thread sends to it.
		handler = new UpdateHandler();
                // Loading starts as soon as the view is built; rows can't be tapped until message
                // 0 installs the adapter and click listener.
                new LoadThread().start();
	}
	
	final class UpdateHandler extends Handler {
		
		@Override
		public final void handleMessage(Message msg) {

			switch (msg.what) {

			// Message 0 hides the loading view and installs the adapter over the loaded list; it
			// is sent before message 1, which reads apps.size().
			case 0:
				AutoRunPageView.this.findViewById(R.id.loading_view).setVisibility(View.GONE);
				AutoRunPageView.this.mAdapter = new AppListAdapter(AutoRunPageView.this.context,
						AutoRunPageView.this.apps);
				ListView listView = (ListView) AutoRunPageView.this.findViewById(R.id.app_list);
				listView.setAdapter(AutoRunPageView.this.mAdapter);
				listView.setOnItemClickListener(AutoRunPageView.this);
				break;
			case 1:
				TextView view = (TextView) AutoRunPageView.this.findViewById(R.id.disabled_count_text);
				// Shows a fixed prefix followed by disabled/total, so 3 disabled apps out of 10
				// give the prefix then "3/10".
				view.setText("\u5df2\u7981\u6b62" + AutoRunPageView.this.disabledCount + "/" + AutoRunPageView.this.apps.size());
				break;
			}
		}
	}
	
	final class LoadThread extends Thread {
		
		@Override
		public final void run() {
			AutoRunManager manager = new AutoRunManager(AutoRunPageView.this.context);
			// 1: boot completed, 2: connectivity change, 3: user present
			if (AutoRunPageView.this.category == 1) {
				AutoRunPageView.this.apps = manager.getBootCompletedApps();
			} else if (AutoRunPageView.this.category == 2) {
				AutoRunPageView.this.apps = manager.getConnectivityChangeApps();
			} else if (AutoRunPageView.this.category == 3) {
				AutoRunPageView.this.apps = manager.getUserPresentApps();
			} else {
				Log.i("AutoRunPageView", "Error, no this category");
			}
			
			// Counts apps with no enabled component; apps whose components are [on], [off, off]
			// and [off, on] give 1.
			int disabledCount = 0;
			Iterator<AutoRunApp> iterator = AutoRunPageView.this.apps.iterator();
		        
			while (iterator.hasNext()) {
				AutoRunApp app = iterator.next();
				if (!app.isEnabled()) {
		                disabledCount++;
		            }
			}
			
			AutoRunPageView.this.disabledCount = disabledCount;
			// Logs every component, numbered from 1 within its package and tagged with the
			// category; this loop only reads the data.
			for (int i = 0; i < AutoRunPageView.this.apps.size(); i++) {
				AutoRunApp autoRunApp = AutoRunPageView
						.this.apps.get(i);
				String packageName = autoRunApp.getPackageName();
				ArrayList<AutoRunComponent> components = autoRunApp
						.getComponents();
				int j = 1;
				Iterator<AutoRunComponent> componentIterator = components
						.iterator();
				while (componentIterator.hasNext()) {
					AutoRunComponent autoRunComponent = componentIterator.next();
					ComponentName componentName = autoRunComponent
							.getComponentName();
					Log.i("AUTORUN", "[" + AutoRunPageView.this.category
							+ "]" + packageName + " " + j + "."
							+ componentName.getClassName()
							+ " enable == "
							+ autoRunComponent.isEnabled());
					j++;
				}
			}
			// Both messages are queued after apps and disabledCount are set, so the handler sees
			// the finished values.
			AutoRunPageView.this.handler.sendEmptyMessage(0);
			AutoRunPageView.this.handler.sendEmptyMessage(1);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The position indexes apps directly because the adapter shows the same list in the same
		// order.
		AutoRunApp appItem = apps.get(position);
		boolean wasEnabled = appItem.isEnabled();
		ArrayList<AutoRunComponent> componentItems = appItem.getComponents();
		// Each component is flipped on its own rather than set to one value, so mixed apps stay
		// mixed: an app with one enabled and one disabled receiver swaps them and remains enabled.
		for (AutoRunComponent componentItem : componentItems) {
			
			boolean enableState = !componentItem.isEnabled();	//revert enable state
			componentItem.setEnabled(enableState);
			
			ComponentName componentName = componentItem.getComponentName();
			
			int state = (enableState ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
			
			// The in-memory flag is flipped before this call and restored if the call fails, so
			// the row shows the state actually applied.
			try {
				packageManager.setComponentEnabled(componentName, state);
			} catch (RootException e) {
				componentItem.setEnabled(!enableState);
				e.printStackTrace();
			}
		}
		
		// Redraws the rows so each switch image follows the new isEnabled result.
		mAdapter.notifyDataSetChanged();
		// Compared with the state before the flip: an app that became enabled counts as one fewer disabled.
		if (!wasEnabled && appItem.isEnabled()) {
			disabledCount--;
		} else if (wasEnabled && !appItem.isEnabled()) {
			disabledCount++;
		}
		// Message 1 rewrites the count text on the handler's thread.
		handler.sendEmptyMessage(1);
	}

}
