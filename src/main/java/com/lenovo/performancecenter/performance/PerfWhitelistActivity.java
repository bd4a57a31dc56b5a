/*
 * Shows the whitelist items from PerformanceFacade in an expandable list with a system group and a
 * user group. The user can toggle each item, and only the changed items are saved on exit. A
 * background thread loads and splits the items, then posts message 1 so the main-thread handler
 * either expands the groups or shows the empty view. Child taps flip an item's state and record it
 * in pendingStates. saveAndExit passes that map to the facade when the back button or back key is
 * used. Empty groups are left out, so group positions are resolved through groups.indexOf.
 */
package com.lenovo.performancecenter.performance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.performance.engine.PerformanceFacade;
import com.lenovo.performance.whitelist.AppItem;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class PerfWhitelistActivity extends Activity implements OnClickListener {
	/**
	 * Reads groups, systemItems and userItems straight from the activity, so it shows their
	 * current contents whenever notifyDataSetChanged is called.
	 */
	final class WhitelistAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		public WhitelistAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// Any group that is not the system list is taken as the user list. When the system
			// group is left out, indexOf returns -1, so every position falls through to userItems.
			if (groupPosition == groups.indexOf(systemItems))
				return systemItems.get(childPosition);
			return userItems.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder;
			Log.i("PerfWhitelist", "...getChildView()");
			// Rows are recycled: a new view stores its holder as the tag, and a reused view takes
			// it back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.whitelist_item, null);
				viewHolder = new ItemViewHolder();
				viewHolder.title = ((TextView) convertView
						.findViewById(R.id.title_text));
				viewHolder.icon = ((ImageView) convertView
						.findViewById(R.id.app_icon));
				viewHolder.statusText = (TextView) convertView
						.findViewById(R.id.status_text);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.item_checkbox);
				viewHolder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}

			ArrayList<AppItem> list;
			if (groupPosition == groups.indexOf(systemItems))
				list = systemItems;
			else
				list = userItems;
			AppItem item = list.get(childPosition);
			viewHolder.title.setText(item.getAppName());
			viewHolder.icon.setImageBitmap(item.getAppIcon());
			// State 1 means the item is checked.
			viewHolder.checkBox.setChecked(item.getState() == 1);
			// The status text appears only for suggested items that are not checked. For example,
			// suggest 1 with state 0 shows it, while state 1 or suggest 0 hides it.
			if (item.getSuggest() == 1) {
				viewHolder.statusText
						.setVisibility((item.getState() == 1) ? View.INVISIBLE
								: View.VISIBLE);
			} else {
				viewHolder.statusText.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			if (groupPosition == groups.indexOf(systemItems))
				return systemItems.size();
			return userItems.size();

		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			ItemViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ItemViewHolder();
				convertView = inflater.inflate(R.layout.whitelist_group, null);
				viewHolder.title = (TextView) convertView
						.findViewById(android.R.id.title);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ItemViewHolder) convertView.getTag();

			// The group size goes into the title string inside full-width parentheses; for
			// example, 5 user items give "（5）".
			if (groupPosition == groups.indexOf(userItems))
				viewHolder.title
						.setText(getString(R.string.whitelist_user_group, "（" + userItems.size() + "）"));
			else
				viewHolder.title
						.setText(getString(R.string.whitelist_system_group, "（" + systemItems.size() + "）"));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Keeps a row's views so a recycled row skips findViewById; group rows fill in only title.
	 */
	final class ItemViewHolder {
		private ImageView icon;
		private TextView title;
		private CheckBox checkBox;
		private TextView statusText;
	}

	private LinearLayout loadingView;
	private ExpandableListView listView;

	PerformanceFacade whitelistManager;
	ArrayList<ArrayList<com.lenovo.performance.whitelist.AppItem>> groups;
	ArrayList<com.lenovo.performance.whitelist.AppItem> systemItems;
	ArrayList<com.lenovo.performance.whitelist.AppItem> userItems;
	private WhitelistAdapter adapter;
	/**
	 * Changes not yet saved, keyed by package name; each array holds one element, the new state.
	 */
	private HashMap<String, int[]> pendingStates;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				loadingView.setVisibility(View.GONE);
				// No groups means both filtered lists came back empty, so the empty layout is
				// shown in place of the list.
				if (groups.size() == 0) {
					LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_layout);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					// Every group is expanded so all items are visible without a tap.
					for (int i = 0; i < groups.size(); i++)
						listView.expandGroup(i);
					adapter.notifyDataSetChanged();

				}
				break;
			default:
				break;

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.perf_whitelist);
		
		View backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		TextView backButtonView = (TextView) findViewById(R.id.header_title);
		backButtonView.setText(R.string.perf_whitelist_title);

		loadingView = (LinearLayout) findViewById(R.id.loading_layout);
		listView = (ExpandableListView)findViewById(R.id.whitelist_list);
	
		loadingView.setVisibility(View.VISIBLE);
		whitelistManager=new PerformanceFacade(PerfWhitelistActivity.this);
		// Starting with empty lists lets the adapter report zero groups until the loader finishes.
		groups=new ArrayList<ArrayList<com.lenovo.performance.whitelist.AppItem>>();
		userItems =new ArrayList<com.lenovo.performance.whitelist.AppItem>();
		
		systemItems = new ArrayList<com.lenovo.performance.whitelist.AppItem>();
		pendingStates = new HashMap<String, int[]>();
	
		adapter = new WhitelistAdapter(PerfWhitelistActivity.this);
		listView.setGroupIndicator(null);
		listView.setAdapter(adapter);

		new Thread() {
			@Override
			public void run() {
				// The groups are built in a local list and assigned in one step, and then the
				// handler tells the main thread to redraw.
				ArrayList<ArrayList<com.lenovo.performance.whitelist.AppItem>> tempgroups = new ArrayList<ArrayList<com.lenovo.performance.whitelist.AppItem>>();
				ArrayList<com.lenovo.performance.whitelist.AppItem> items = whitelistManager.getItems();
				// filterItems with 1 gives the system items and with 0 the user items, matching
				// how getGroupView titles them.
				systemItems=whitelistManager.filterItems(items,1);
				userItems = whitelistManager.filterItems(items,0);
				// Only non-empty lists become groups, with the system group first when both exist.
				if (systemItems.size() != 0)
					tempgroups.add(systemItems);
				if (userItems.size() != 0)
					tempgroups.add(userItems);
				groups = tempgroups;
				
				Message msg = handler.obtainMessage(1);
				handler.sendMessage(msg);
				
			}

		}.start();
	
		
		listView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				ArrayList<com.lenovo.performance.whitelist.AppItem> list;
				if (groupPosition == groups.indexOf(systemItems)){
					
					list = systemItems;
					}
				else
				   list = userItems;
					
				AppItem item = list.get(childPosition);
				// Flips the state between 1 and 0; any value other than 1 becomes 1.
				int state = (item.getState() == 1) ? 0
						: 1;
				item.setState(state);
				
				String pkgName =item.getPackageName();

				int state2 = item.getState();
				// The tapped row is updated directly through its holder instead of redrawing the
				// whole list.
				ItemViewHolder viewHolder = (ItemViewHolder) v.getTag();
				viewHolder.checkBox.setChecked(state2 == 1);
				if (item.getSuggest() == 1) {
				
				   viewHolder.statusText.setVisibility(state2 == 1 ? View.INVISIBLE : View.VISIBLE);
				}

				// A package that is already pending is removed instead, so tapping on and then off
				// leaves no entry for it.
				if (pendingStates.get(pkgName) !=null)
					pendingStates.remove(pkgName);
				else
					pendingStates.put(pkgName, new int[] { state2 });

				// Returning false leaves the click unconsumed.
				return false;
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}

	@Override
	public void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.back_button:
			saveAndExit();
			break;
		}
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			saveAndExit();
			break;
		}		
		return super.onKeyDown(keyCode, event);
	}
	
	private void saveAndExit() {
		// Only packages in pendingStates are passed on, and the map is empty when nothing changed.
		whitelistManager.setMemoryMap(pendingStates);
		
		// Below API level 11, PhoneAccelerateActivity is started again before this screen closes.
		if (Build.VERSION.SDK_INT < 11) {
			Intent intent = new Intent(this, PhoneAccelerateActivity.class);
			startActivity(intent);
		}

		finish();
	}
}
