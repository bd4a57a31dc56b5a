/*
 * Binds AppItem entries into rows with an icon, a label, a data directory line, a check icon
 * chosen by the item's size value, and a notice shown when priority differs from size. Each row
 * keeps an AppViewHolder in its tag, so recycled views skip the view lookups.
 */
package com.lenovo.safecenter.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.util.AppItem;

import java.util.List;

public final class AppListAdapter2 extends BaseAdapter {
	private List<AppItem> apps;
	private Context context;
	private PackageManager packageManager;
	public AppListAdapter2(Context context,List<AppItem> apps){
		this.apps = apps;
		this.context = context;
		this.packageManager = this.context.getPackageManager();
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
	public final long getItemId(int position) {
		return position;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if(convertView==null){
			LayoutInflater mInflater = LayoutInflater.from(context);
			view = mInflater.inflate(R.layout.ed, null);
			AppViewHolder holder = new AppViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.dy);
			holder.title = (TextView) view.findViewById(R.id.dG);
			holder.summary = (TextView) view.findViewById(R.id.dO);
			holder.extraInfo = (TextView)view.findViewById(R.id.dw);
			holder.checkIcon = (ImageView)view.findViewById(R.id.nx);
			view.setTag(holder);
		} else {
			view = convertView;
		}
		AppViewHolder holder = (AppViewHolder) view.getTag();
		AppItem info = apps.get(position);
		// If loading the label or the icon from the PackageManager throws, the row falls back to
		// the stored appName and the iR icon.
		try{
			String label = info.appInfo.loadLabel(packageManager).toString();
			holder.title.setText(label);
			holder.icon.setImageDrawable(info.appInfo.loadIcon(packageManager));
		}catch(Exception e){
			e.printStackTrace();
			holder.title.setText(info.appName);
			holder.icon.setImageResource(R.drawable.iR);
		}
		Log.d("applist", "name="+info.appName+",selected="+info.size+",suggest="+info.priority);
		holder.extraInfo.setVisibility(View.VISIBLE);
		// A size of 0 picks the Ah prefix and any other value picks Ai, each followed by dataDir.
		if(info.size==0){
			holder.extraInfo.setText(context.getString(R.string.Ah)+ info.dataDir);
		}else{
			holder.extraInfo.setText(context.getString(R.string.Ai)+
					info.dataDir);
		}
		holder.checkIcon.setEnabled(true);
		// The values 2, 1 and 0 each pick their own check background.
		if(info.size==2){
			holder.checkIcon.setBackgroundResource(R.drawable.lM);
		}else if(info.size==1){
			holder.checkIcon.setBackgroundResource(R.drawable.lI);
		}else if(info.size==0){
			holder.checkIcon.setBackgroundResource(R.drawable.lK);
		}
		// The notice appears only when priority is 0 or 1 and differs from size, while -1 or a
		// priority equal to size hides it. For size 1 and priority 0 the row shows EE in color U;
		// for size 0 and priority 1 it shows EF in color aH.
		if(info.size!=info.priority&&info.priority!=-1){
			if(info.priority==0){
				holder.summary.setVisibility(View.VISIBLE);
				holder.summary.setTextColor(context.getResources().getColor(R.color.U));
				holder.summary.setText(R.string.EE);
			}else if(info.priority==1){
				holder.summary.setVisibility(View.VISIBLE);
				holder.summary.setTextColor(context.getResources().getColor(R.color.aH));
				holder.summary.setText(R.string.EF);
			}
		}else{
			holder.summary.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	

}
