/*
 * Lists apps as rows of the second_item layout, each with the app's name, its icon and a state
 * background. The list is the caller's, read by position on every bind.
 */
package com.lenovo.safecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.support.AppInfo;

import java.util.ArrayList;

/**
 * Rows of the old per-type permission lists: the app's icon and name, and the grant (selected 0)
 * or deny icon.
 */
public class PermAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ArrayList<AppInfo> apps;

	public PermAdapter(Context context, ArrayList<AppInfo> apps) {
		this.inflater = LayoutInflater.from(context);
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are. All three views are set on every bind, so nothing
		// stale from an earlier app remains.
		if (convertView == null) {
			// Inflating against the parent without attaching it keeps the row's layout params from
			// the parent.
			convertView = inflater.inflate(R.layout.second_item, parent, false);
		}
		AppInfo app = apps.get(position);
		((TextView) convertView.findViewById(R.id.app_name)).setText(app.name);
		((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
		// Any selected value other than 0 gets the deny background.
		convertView.findViewById(R.id.itemcheck)
				.setBackgroundResource(app.selected == 0 ? R.drawable.perm_grant : R.drawable.perm_deny);
		return convertView;
	}
}
