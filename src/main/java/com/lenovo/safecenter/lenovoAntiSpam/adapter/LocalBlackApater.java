/*
 * Binds a list of BlackInfo entries to rows of one shared item layout for an Android list. A row
 * is inflated only when the list offers no recycled view. Its child views are cached in a
 * ViewHolder tag, and each call then fills name, number and icons from the entry at that position.
 * The type given at construction picks one of two icons for every row.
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

public class LocalBlackApater extends BaseAdapter{

	private List<BlackInfo> list;
	private Context context;
	/**
	 * 1 selects the call icon; any other value selects the SMS icon.
	 */
	private int type;
	public LocalBlackApater(Context context,List<BlackInfo> list,int type)
	{
		this.context=context;
		// The list is kept by reference, not copied, so count and rows follow the caller's list,
		// and the list view redraws only after notifyDataSetChanged.
		this.list=list;
		this.type=type;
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
		// The id is the position itself, so an entry's id shifts when entries are inserted or
		// removed before it.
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
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups on
			// later calls.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}		
		BlackInfo blackinfo = list.get(position);
		// The selection mark is hidden on every bind, so this adapter never shows it.
		viewholder.checkImg.setVisibility(View.GONE);
		// 0 hides the upload mark and 1 shows it. Any other value leaves whatever visibility the
		// recycled row last had.
		if (blackinfo.getIsUpload() == 0) {
			viewholder.isupload.setVisibility(View.GONE);
		} else if (blackinfo.getIsUpload() == 1) {
			viewholder.isupload.setVisibility(View.VISIBLE);
		}
		viewholder.blacknumber.setText(blackinfo.getPhoneNumber());
		// A null or empty name falls back to a placeholder string resource, so the name field
		// still shows text.
		if (blackinfo.getName() == null || blackinfo.getName().equals("")) {
			viewholder.blackname.setText(R.string.antispamlocalblack_noName);
		} else {
			viewholder.blackname.setText(blackinfo.getName());
		}
		if (type == 1) {
			viewholder.icon.setImageResource(R.drawable.antispamcallblack);
		} else {
			viewholder.icon.setImageResource(R.drawable.antispamsmsblack);
		}
		return convertView;
	}
	
	private class ViewHolder {
		ImageView icon,isupload,checkImg;
		TextView blackname, blacknumber;
	}
}
