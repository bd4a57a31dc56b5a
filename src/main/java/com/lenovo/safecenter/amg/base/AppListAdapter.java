/*
 * Binds a list of app items to list rows, each showing icon, label, formatted size, an optional
 * platform-key status line and a checkbox. Ticking a box stores the item in the checkedApps map
 * keyed by package name, and the CheckListener hears true only when that map's size equals the
 * list size. Each bind redraws the checkbox from that map, so the map, not the recycled view,
 * keeps the selection across scrolling. Items are either converted from the appmgr module's
 * AppItem list or taken as given.
 */
package com.lenovo.safecenter.amg.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppListAdapter extends BaseAdapter {

	private static final class ViewHolder {
		ImageView icon;
		TextView name;
		CheckBox checkBox;
		TextView size;
		TextView status;
	}
	
	public interface CheckListener {
		public void onCheckChanged(boolean checked);
	}
	
	private List<AppItem> apps;
	private Context context;
	private PackageManager packageManager;
	private LayoutInflater inflater;
	/**
	 * Assigned straight from the constructor argument, so entries added or removed here are seen
	 * by whoever passed the map in.
	 */
	private Map<String, AppItem> checkedApps;
	/**
	 * Reassigned on every getView call and only meaningful during that call.
	 */
	private ViewHolder holder;
	private CheckListener checkListener;
	/**
	 * Maps a row position to its size string, filled by the size listeners that getView attaches.
	 */
	private Map<Integer, String> sizeCache;

	/**
	 * Builds a new list of this package's AppItem, naming each app by its loaded label.
	 */
	public AppListAdapter(List<zenderen.modulelibs.appmgr.info.AppItem> appList, Context context, Map<String, AppItem> checkedApps) {
		this.context = context;
		packageManager = context.getPackageManager();
		inflater = LayoutInflater.from(context);
		apps = new ArrayList<AppItem>();
		for (zenderen.modulelibs.appmgr.info.AppItem appInfo : appList) {
			// An appmgr AppItem with state 1 becomes a platform-key item. Its size is preformatted for
			// display.
			apps.add(new AppItem(appInfo.applicationInfo.loadLabel(packageManager).toString(), appInfo.applicationInfo, Formatter.formatFileSize(context, appInfo.size), appInfo.size, appInfo.state == 1 ? true : false));
			
		}
		this.checkedApps = checkedApps;
		sizeCache = new HashMap<Integer, String>();
	}
	
	/**
	 * Keeps the given list itself, so getApps returns the caller's list.
	 */
	public AppListAdapter(Context context, List<AppItem> apps, Map<String, AppItem> checkedApps) {
		this.context = context;
		packageManager = context.getPackageManager();
		inflater = LayoutInflater.from(context);
		this.apps = apps;
		this.checkedApps = checkedApps;
		sizeCache = new HashMap<Integer, String>();
	}
	
	public final void setCheckListener(CheckListener checkListener) {
		this.checkListener = checkListener;
	}
	
	@Override
	public final int getCount() {
		return apps.size();
	}

	@Override
	public final Object getItem(int arg0) {
		return null;
	}

	@Override
	public final long getItemId(int arg0) {
		return 0;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view without a ViewHolder tag is discarded and a fresh row inflated, so the
		// holder is never null below.
		holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.app_checkbox);
			holder.size = (TextView) convertView.findViewById(R.id.app_size);
			holder.status = (TextView) convertView.findViewById(R.id.app_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			if (null == holder) {
				convertView = inflater.inflate(R.layout.app_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
				holder.name = (TextView) convertView.findViewById(R.id.app_name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.app_checkbox);
				holder.size = (TextView) convertView.findViewById(R.id.app_size);
				holder.status = (TextView) convertView.findViewById(R.id.app_status);
				convertView.setTag(holder);
			}
		}
		holder.name.setText(apps.get(position).appName);
		holder.icon.setImageDrawable(apps.get(position).appInfo.loadIcon(packageManager));
		
		// The size listener is attached only once per item; because setSizeListener replays a
		// non-empty size, the cache gets this position's size straight away, and the listener
		// keeps the position from the first bind.
		if (null == apps.get(position).getSizeListener()) {
			apps.get(position).setSizeListener(new AppItem.SizeReadyListener(){
				@Override
				public final void onSizeReady(String size) {
					sizeCache.put(position, size);
				}
			});
		}
		holder.size.setText(apps.get(position).size);
		// Each bind replaces the checkbox's click listener with one capturing this call's
		// position, so a recycled checkbox acts on the row it now shows.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public final void onClick(View v) {
				if (v instanceof CheckBox) {
					Log.i("weimin","++come into click item for checkbox++");
					if (((CheckBox) v).isChecked()) {			
						String packageName = apps.get(position).appInfo.packageName;
						AppItem item = apps.get(position);
						item.checked = true;
						checkedApps.put(packageName, item);
						Log.i("ydp", checkedApps.size() + "   " + apps.size());
						// Example: with 5 apps, the fifth distinct tick makes the map size 5 and
						// reports true; re-ticking a package overwrites its entry without growing
						// the map.
						if (checkedApps.size() == apps.size()) {
							if (checkListener != null) {
								checkListener.onCheckChanged(true);
							}
						}else {
							if (checkListener != null) {
								checkListener.onCheckChanged(false);
							}
						}
					} else {				
						// Unticking removes the entry rather than clearing its checked flag, and
						// always reports false.
						checkedApps.remove(apps.get(position).appInfo.packageName);
						if (checkListener != null) {
							checkListener.onCheckChanged(false);
						}
					}
					
				}
		
				
			}

		});
        // Both branches set visibility because a recycled row keeps whatever visibility it had
        // before.
        if (apps.get(position).getPlatformKey()) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(R.string.platform_key_app);
        } else {
            holder.status.setVisibility(View.GONE);
        }
		// A row shows checked only if its package is in the map and that stored item's checked
		// flag is true; setChecked does not fire the click listener set above.
		Boolean isChecked = false;
		if (null == checkedApps.get(apps.get(position).appInfo.packageName)) {
			isChecked = false;
		}else {
			isChecked = checkedApps.get(apps.get(position).appInfo.packageName).checked;
		}
		holder.checkBox.setChecked(isChecked);

		return convertView;
	}
	
	public final List<AppItem> getApps() {
		return apps;
	}

}
