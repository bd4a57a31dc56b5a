/*
 * Shows running apps as an icon grid with a summary of their count and summed memory, and opens
 * the whitelist screen from a tip. showLoading makes appContainer visible and showApps fills the
 * grid and hides it again, so showApps is expected after showLoading. AppListAdapter binds each
 * RunningAppItem through a GridViewHolder cached on its recycled cell.
 */
package com.lenovo.performance.view;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import java.util.ArrayList;

public class GridViewArea extends LinearLayout implements View.OnClickListener{
	
	private Context context;
	private LinearLayout appContainer;
	/** 列表组件 */
	private GridView appGrid;
    public GridViewArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.grid_view_area, this);
       
        this.context = context;
        appContainer = (LinearLayout) findViewById(R.id.app_container);
        appGrid = (GridView) findViewById(R.id.grid_apps);
        
        TextView txtWhitelistTip = (TextView)findViewById(R.id.txt_whitelist_tip);
		txtWhitelistTip.setOnClickListener(this);
    }
    
	public final void showApps(ArrayList<com.lenovo.performance.process.RunningAppItem> items) {
		// A new adapter is built per call, so the grid reflects the list passed last.
		AppListAdapter adapter = new AppListAdapter(context, items);
		appGrid.setAdapter(adapter);  
        // Sizes are summed into an int and passed to Formatter.formatFileSize as bytes; an empty
        // list yields 0 apps and 0 bytes.
        int totalMemory = 0;
        for(com.lenovo.performance.process.RunningAppItem item:items) {
        	totalMemory += item.getMemorySize();
        }
        
        TextView txtAppSummary = (TextView) findViewById(R.id.txt_app_summary);
        txtAppSummary.setText(context.getString(R.string.app_summary, items.size(), Formatter.formatFileSize(context, totalMemory)));
		
		appContainer.setVisibility(View.GONE);
	}
	
	public final void showLoading() {
		appContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示列表数据
	 * 
	 */
	final class AppListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<com.lenovo.performance.process.RunningAppItem> items;
		public AppListAdapter(Context context, ArrayList<com.lenovo.performance.process.RunningAppItem> items) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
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
			// The position doubles as the id, so ids change when the list changes.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			com.lenovo.performance.view.GridViewArea.GridViewHolder holder;
			// Inflates a cell and caches its views in a holder only when no recycled view is
			// given; recycled cells reuse the holder from their tag.
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = inflater.inflate(R.layout.grid_view_item, null);
				
				holder.icon = (ImageView) convertView.findViewById(R.id.img_app_icon);
				holder.label = (TextView) convertView.findViewById(R.id.txt_app_label);
				
				convertView.setTag(holder);

			} else {
				holder = (com.lenovo.performance.view.GridViewArea.GridViewHolder) convertView.getTag();
			}
			
			com.lenovo.performance.process.RunningAppItem item = items.get(position);
			holder.icon.setImageBitmap(item.getIcon());
			holder.label.setText(item.getLabel());
			return convertView;
		}
	}

	final class GridViewHolder {
		private ImageView icon;
		private TextView label;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Fires an implicit intent by action name, starting whichever activity declares that
		// action.
		if(id== R.id.txt_whitelist_tip){
			Intent intent = new Intent("com.lenovo.safecenter.action.START_PERFWHITELISTACTIVITY");
			context.startActivity(intent); 
		}
	}	
}
