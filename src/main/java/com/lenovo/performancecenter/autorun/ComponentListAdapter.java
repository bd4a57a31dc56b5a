/*
 * Binds StartupItem entries to rows showing the item's icon and label, an on or off state image
 * chosen by hasEnabledComponent, and a line naming which of the three autorun broadcasts the item
 * answers. The three localized labels are read once in the constructor and reused for every row.
 */
package com.lenovo.performancecenter.autorun;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.performance.startup.StartupItem;
import com.lenovo.safecenter.R;

public final class ComponentListAdapter extends BaseAdapter {
	
	private List<StartupItem> items;
	
	private LayoutInflater inflater;
	
	private String bootLabel;
	private String connectivityLabel;
	private String userPresentLabel;
	
	public  ComponentListAdapter(Context context, List<StartupItem> list) {
		
		this.items = list;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		bootLabel = context.getString(R.string.boot_completed_label);
		connectivityLabel = context.getString(R.string.connectivity_change_label);
		userPresentLabel  = context.getString(R.string.user_present_label);
	}

	@Override
	public final int getCount() {
		
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		
		// The row id is simply the position.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		// Reuses the row passed in and inflates the shared list-item layout only when none is
		// given.
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.auto_run_list_item, null);
		}
		
		ImageView iconView = (ImageView) convertView.findViewById(R.id.item_icon);
		TextView labelView = (TextView) convertView.findViewById(R.id.item_label);
		ImageView stateView = (ImageView) convertView.findViewById(R.id.item_switch);
		TextView sign = (TextView) convertView.findViewById(R.id.item_sign);
		
		StartupItem item = items.get(position);
		Bitmap icon = item.getIcon();
		String label = item.getLabel();
		boolean enabledState = item.hasEnabledComponent();
		
		ArrayList<String> actions = item.getActions();
		
		iconView.setImageBitmap(icon);
		labelView.setText(label);
		stateView.setImageResource(enabledState ? R.drawable.state_on : R.drawable.state_off);
		
		// Labels are joined with no separator in a fixed order, boot then connectivity then user
		// present, whatever order actions holds them in; actions holding user-present and boot
		// give bootLabel followed by userPresentLabel, and an item with none of the three shows no
		// text.
		String desc = "";
		if(actions.contains(Intent.ACTION_BOOT_COMPLETED)) {
			desc += bootLabel;
		}
		if(actions.contains(ConnectivityManager.CONNECTIVITY_ACTION))  {
			desc += connectivityLabel;
		}
		if(actions.contains(Intent.ACTION_USER_PRESENT)) {
			desc += userPresentLabel;
		}
		
		sign.setText(desc);
		return convertView;
	}
}
