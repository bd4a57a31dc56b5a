/*
 * Lists CallSmsRecord entries with a name or number, a formatted date, the message text and a
 * selection icon, and reuses row views through a private ViewHolder.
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
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.util.List;

public final class ContactListAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	private List<CallSmsRecord> items;
	private Context context;
	public ContactListAdapter(Context context, List<CallSmsRecord> items) {
		this.context = context;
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
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.eq, null);
			holder = new ViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.vC);
			holder.dateView = (TextView)convertView.findViewById(R.id.vD);
			holder.contentView = (TextView)convertView.findViewById(R.id.vA);
			holder.typeIcon = (ImageView)convertView.findViewById(R.id.vz);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		CallSmsRecord sms = items.get(position);
		// A null or empty name falls back to the phone number.
		if(sms.getName() == null || sms.getName().equals("") ) {
			holder.nameView.setText(sms.getPhoneNumber());
		} else {
			holder.nameView.setText(sms.getName());
		}
		holder.dateView.setText(FileSizeUtils.formatDate(sms.getDate()));
		// Null or empty content shows the te string instead.
		if(sms.getSmsContent() == null || sms.getSmsContent().equals("")) {
			holder.contentView.setText(R.string.te);
		} else {
			holder.contentView.setText(sms.getSmsContent());
		}
		// The icon follows isSelect, so toggling a record's selection and refreshing the list
		// switches it between cY and dc.
		if(sms.isSelect()) {
			holder.typeIcon.setBackgroundResource(R.drawable.cY);
		} else {
			holder.typeIcon.setBackgroundResource(R.drawable.dc);
		}
		return convertView;
	}
	/**
	 * Holds the four row views found once when a row is inflated and kept in the view's tag.
	 */
	private final class ViewHolder {
		TextView nameView;
		TextView dateView;
		TextView contentView;
		ImageView typeIcon;
	}

}
