/*
 * Binds CallSmsRecord entries into one row layout that serves two kinds of record, chosen by
 * getFromType. Type 0 shows a name with a count, a formatted time and the message text; type 1
 * shows a name, a call type icon and a time. Both kinds take their selection icon from isSelect,
 * and rows are reused through a private ViewHolder.
 */
package com.lenovo.safecenter.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.util.List;
import com.lenovo.safecenter.R;

public final class SmsListAdapter extends BaseAdapter {
	List<CallSmsRecord> items;
	Context context;
	
	public SmsListAdapter(Context context, List<CallSmsRecord> items) {
		this.context = context;
		this.items = items;
	}
	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.eZ, null);
			holder = new ViewHolder();
			holder.stateIcon = (ImageView)convertView.findViewById(R.id.vo);
			holder.typeIcon = (ImageView)convertView.findViewById(R.id.vE);
			holder.dateView = (TextView)convertView.findViewById(R.id.vM);
			holder.contentView = (TextView)convertView.findViewById(R.id.vN);
			holder.numberView = (TextView)convertView.findViewById(R.id.vL);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		CallSmsRecord sms = items.get(position);
		// For type 0 rows, the name (or the number when the name is null) gets a count suffix when
		// the count is above 0. For a count of 3, the za format is filled with "3" and appended.
		if(sms.getFromType() == 0) {
			String display = sms.getName();
			if(sms.getName() == null) {
				display = sms.getPhoneNumber();
			}
			int count = sms.getCount();
			if(count>0) {
				String countfmt = context.getString(R.string.za);
				countfmt = String.format(countfmt, String.valueOf(count));
				display += countfmt;
			}
			if(sms.isSelect()) {
				holder.stateIcon.setImageResource(R.drawable.iL);
			} else {
				holder.stateIcon.setImageResource(R.drawable.iK);
			}
			holder.typeIcon.setImageResource(R.drawable.nB);
			holder.contentView.setText(display);
			// The jY format receives the time text from formatDateTime.
			String smscount = context.getString(R.string.jY);
			smscount = String.format(smscount, FileSizeUtils.formatDateTime(sms.getDate(), context));
			holder.dateView.setText(smscount);
			// In these rows numberView holds the message text.
			holder.numberView.setText(sms.getSmsContent());
		} else if(sms.getFromType() == 1) {
			String display = sms.getName();
			if(sms.getName() == null) {
				display = sms.getPhoneNumber();
			}
			if(sms.isSelect()) {
				holder.stateIcon.setImageResource(R.drawable.iL);
			} else {
				holder.stateIcon.setImageResource(R.drawable.iK);
			}
			// Incoming, missed and outgoing call types from CallLog.Calls each pick their own
			// icon.
			if(sms.getCallType() == CallLog.Calls.INCOMING_TYPE) {
				holder.typeIcon.setImageResource(R.drawable.jv);
			} else if(sms.getCallType() == CallLog.Calls.MISSED_TYPE) {
				holder.typeIcon.setImageResource(R.drawable.jx);
			} else if(sms.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
				holder.typeIcon.setImageResource(R.drawable.jy);
			}
			holder.contentView.setText(display);
			holder.dateView.setText(FileSizeUtils.formatDateTime(sms.getDate(), context));
		}
		return convertView;
	}
	/**
	 * Holds the five row views found once per inflated row.
	 */
	private final class ViewHolder {
		ImageView stateIcon;
		ImageView typeIcon;
		TextView dateView;
		TextView contentView;
		TextView numberView;
	}
}
