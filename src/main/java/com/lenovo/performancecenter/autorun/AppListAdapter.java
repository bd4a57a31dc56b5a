/*
 * Binds a list of AutoRunApp entries to list rows, each showing the package's icon and label as
 * looked up from the PackageManager, plus an on or off switch image. The switch follows
 * AutoRunApp.isEnabled, so a row shows on when any of the app's components is enabled.
 */
package com.lenovo.performancecenter.autorun;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import com.lenovo.safecenter.R;


public final class AppListAdapter extends BaseAdapter {
	
	private List<AutoRunApp> apps;
	private LayoutInflater inflater;
	private PackageManager packageManager;
	
	public AppListAdapter(Context context, List<AutoRunApp> list) {
		
		this.apps = list;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		packageManager = context.getPackageManager();
	}
	
	@Override
	public final int getCount() {
		return apps.size();
	}

	@Override
	public final Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public final long getItemId(int id) {
		// The row id is simply the position.
		return id;
	}

	/**
	 * Reuses the row passed in when there is one and inflates auto_run_list_item otherwise; icon
	 * and label are looked up again on every call rather than cached.
	 */
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.auto_run_list_item, null);
		}
		ImageView iconView = (ImageView) view.findViewById(R.id.item_icon);
		TextView labelView = (TextView) view.findViewById(R.id.item_label);
		ImageView switchView = (ImageView) view.findViewById(R.id.item_switch);
		AutoRunApp autoRunApp = (AutoRunApp) this.apps.get(position);
		String packageName = autoRunApp.getPackageName();
		boolean enable = autoRunApp.isEnabled();
		// If the package is no longer installed, getApplicationInfo throws and the icon, label and
		// switch are all left as the reused row had them.
		try {
			ApplicationInfo info = this.packageManager.getApplicationInfo(packageName, 0);
			Drawable icon = info.loadIcon(this.packageManager);
			String label = "" + info.loadLabel(this.packageManager);
			iconView.setImageDrawable(icon);
			labelView.setText(label);
			switchView.setImageResource(enable ? R.drawable.switch_on : R.drawable.switch_off);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return view;
	}

}
