/*
 * Binds BlackInfo entries to rows of the same item layout the other list adapters use, giving
 * every row one fixed icon and no upload or selection mark. Rows are recycled: a view is inflated
 * and its children cached in a ViewHolder only when the list offers none. Each call then rebinds
 * number and name from the entry at that position.
 */
package com.lenovo.safecenter.lenovoAntiSpam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;

import java.util.List;

public class WhitePersonApater extends BaseAdapter{

	private List<BlackInfo> list;
	private Context context;
	public WhitePersonApater(Context context,List<BlackInfo> list)
	{
		this.context=context;
		// The list is held by reference, so the caller's later edits appear after
		// notifyDataSetChanged.
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.antispamblackinfo_item1, null);
			viewholder = new ViewHolder();
			viewholder.icon = (ImageView) convertView
					.findViewById(R.id.antispamblack_image);
			viewholder.blackname = (TextView) convertView
					.findViewById(R.id.antispamlocalblack_name);
			viewholder.blacknumber = (TextView) convertView
					.findViewById(R.id.antispamlocalblack_number);
			viewholder.isupload = (ImageView) convertView
					.findViewById(R.id.antispamisupload);	
			viewholder.checkImg=(ImageView) convertView.findViewById(R.id.antispamblack_check);
			// The cached holder saves repeating the five findViewById lookups each time this row
			// view is reused.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}		
		BlackInfo blackinfo = list.get(position);
		// Both marks are hidden on every bind, overriding whatever a recycled row showed.
		viewholder.checkImg.setVisibility(View.GONE);
		viewholder.icon.setImageResource(R.drawable.antispammanwhite);
		viewholder.isupload.setVisibility(View.GONE);
		viewholder.blacknumber.setText(blackinfo.getPhoneNumber());
		// Entries with a null or empty name show a placeholder string resource instead.
		if (blackinfo.getName() == null || blackinfo.getName().equals("")) {
			viewholder.blackname.setText(R.string.antispamlocalblack_noName);
		} else {
			viewholder.blackname.setText(blackinfo.getName());
		}
		return convertView;
	}
	
	private class ViewHolder {
		ImageView icon,isupload,checkImg;
		TextView blackname, blacknumber;
	}
}
