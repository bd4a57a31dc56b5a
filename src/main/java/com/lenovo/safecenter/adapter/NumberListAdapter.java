/*
 * Binds call and SMS records to rows of the whiteloginfo layout. Each row has a selection checkbox
 * image, a type icon, a name, a date and content. fromType picks how a record is shown: 0 is an
 * SMS with its text and record count, and 1 is a call with a direction icon and empty content. The
 * list is shared with the caller, and removeItem changes it in place.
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

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.util.List;

/**
 * 黑/白名单 短信 通话 自定义 adapter
 */
public class NumberListAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows and to read the format strings.
	 */
	Context context;
	/**
	 * The caller's list itself, not a copy; items are read from it on every getView.
	 */
	List<CallSmsRecord> list;

	public NumberListAdapter(Context context, List<CallSmsRecord> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	/**
	 * The position serves as the id, so ids move when an item is removed.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * 移除item
	 * 
	 * @param index
	 */
	public void removeItem(int index) {
		// This removes by index from the list given to the constructor, so the caller's list
		// shrinks too. The index must lie in 0..size-1.
		list.remove(index);
		// Redraws the list so it shows the removal.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder caches the row's child views, so each recycled row needs only one tag lookup.
		ViewHolder holder = null;

		// Child views are looked up only once per inflated row. Recycled rows get them back from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.whiteloginfo, null);
			holder = new ViewHolder();

			holder.image = (ImageView) convertView
					.findViewById(R.id.safemode_icon_call);
			holder.type_icon = (ImageView) convertView
					.findViewById(R.id.safemode_type_icon);

			holder.wsms_date = (TextView) convertView
					.findViewById(R.id.safemode_whitesms_date);
			holder.wsms_name = (TextView) convertView
					.findViewById(R.id.safemode_whitesms_name);
			holder.wsms_content = (TextView) convertView
					.findViewById(R.id.safemode_whitesms_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only fromType 0 (SMS) and 1 (call) are bound below.
		CallSmsRecord sms = list.get(position);
		if (sms.getFromType() == 0) {
			// 短信
			String str = sms.getName();
			// Only a null name falls back to the number. An empty name is shown as it is.
			if (sms.getName() == null) {
				str = sms.getPhoneNumber();
			}
			int count = sms.getCount();
			// The record_count format is appended only for a positive count. For a count of 3, "3"
			// is passed into that format and added after the name.
			if (count > 0) {
				String recordcount = context.getString(R.string.record_count);
				recordcount = String.format(recordcount, String.valueOf(count));
				str = str + recordcount;
			}
			// The checkbox image shows the record's isSelect flag on each bind, so a recycled row
			// never keeps an older record's state.
			if (sms.isSelect())
				holder.image.setImageResource(R.drawable.ic_checkbox_select);
			else
				holder.image.setImageResource(R.drawable.ic_checkbox);

			holder.type_icon.setImageResource(R.drawable.safemode_pri_message);
			holder.wsms_name.setText(str);
			// The formattime string wraps the formatted time. Call rows below show the bare time
			// instead.
			String date = context.getString(R.string.formattime);
			date = String.format(date, FileSizeUtils.formatDateTime(
					sms.getDate(), context));
			holder.wsms_date.setText(date);
			holder.wsms_content.setText(sms.getSmsContent());
		} else if (sms.getFromType() == 1) {
			// 呼叫记录
			String str = sms.getName();
			if (sms.getName() == null) {
				str = sms.getPhoneNumber();
			}
			if (sms.isSelect())
				holder.image.setImageResource(R.drawable.ic_checkbox_select);
			else
				holder.image.setImageResource(R.drawable.ic_checkbox);

			// The type icon is chosen from the CallLog.Calls type constants for incoming, missed
			// and outgoing calls.
			if (sms.getCallType() == CallLog.Calls.INCOMING_TYPE) {
				holder.type_icon
						.setImageResource(R.drawable.list_icon_in_call);
			} else if (sms.getCallType() == CallLog.Calls.MISSED_TYPE) {
				holder.type_icon
						.setImageResource(R.drawable.list_icon_miss_call);
			} else if (sms.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
				holder.type_icon
						.setImageResource(R.drawable.list_icon_out_call);

			}
			holder.wsms_name.setText(str);
			holder.wsms_date.setText(FileSizeUtils.formatDateTime(sms.getDate(), context));
			// Content is cleared explicitly because a recycled row may still hold an SMS text from
			// an earlier bind.
			holder.wsms_content.setText("");

		}
		return convertView;
	}

	/**
	 * Holds the child views that are found once when a row is inflated.
	 */
	private class ViewHolder {
		ImageView image;
		ImageView type_icon;

		TextView wsms_date;
		TextView wsms_name;
		TextView wsms_content;
	}

}
