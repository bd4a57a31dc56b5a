/*
 * Binds a list of CallSmsRecord entries to chat-style rows, styling each row as a received or a
 * sent message. getView inflates the row layout only when no recycled view is passed, caches its
 * child views in a ViewHolder stored as the view's tag, then fills them from the record at that
 * position. The list is read on every call, so changes to it show once the caller refreshes the
 * adapter.
 */
package com.lenovo.safecenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.util.List;

public final class AppInfoAdapter extends BaseAdapter {

	Context context;
	List<CallSmsRecord> items;

	public AppInfoAdapter(Context context, List<CallSmsRecord> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public final long getItemId(int arg0) {
		// The id is just the position, so a record that moves within the list gets a new id.
		return arg0;
	}

	@Override
	public final View getView(int position, View cv, ViewGroup arg2) {
		ViewHolder holder;
		// A null cv means there is no row to recycle; otherwise the holder saved by setTag is read
		// back instead of looking up every child view again.
		if (cv == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			cv = inflater.inflate(R.layout.messageListItem, null);
			holder = new ViewHolder();
			holder.hint = (TextView) cv.findViewById(R.id.messageHintText);
			holder.tag = (TextView) cv.findViewById(R.id.messageTagText);
			holder.container = (RelativeLayout) cv.findViewById(R.id.messageContainer);
			holder.name = (TextView) cv.findViewById(R.id.messageNameText);
			holder.size = (TextView) cv.findViewById(R.id.messageTimeText);
			holder.label = (TextView) cv.findViewById(R.id.messageBodyText);
			cv.setTag(holder);
		} else {
			holder = (ViewHolder) cv.getTag();
		}
		CallSmsRecord con = items.get(position);
		holder.label.setText(con.getSmsContent());
		// The size view holds the formatted date and time, and the label view holds the message
		// text.
		holder.size.setText(FileSizeUtils.formatDateTime(con.getDate(), context));
		// Type 1 is shown as a received message; any other value falls to the sent style. Both
		// branches set tag and hint visibility, because a recycled row may still carry the other
		// style's settings.
		if (con.getSmsType() == 1) {
			holder.container.setBackgroundResource(R.drawable.incomingMessageBackground);
			holder.container.setPadding(30, 0, 5, 0);
			holder.tag.setVisibility(View.VISIBLE);
			holder.hint.setVisibility(View.GONE);
			String name = con.getName();
			// A null or empty name falls back to showing the phone number.
			if(!TextUtils.isEmpty(name)){
				holder.name.setText(name);
			}else{
				holder.name.setText(con.getPhoneNumber());
			}
		} else {
			holder.hint.setVisibility(View.VISIBLE);
			holder.container.setBackgroundResource(R.drawable.outgoingMessageBackground);
			holder.container.setPadding(8, 0, 20, 0);
			holder.tag.setVisibility(View.GONE);
			holder.name.setText(R.string.ownMessageSender);
		}
		return cv;
	}

	private final class ViewHolder {
		public TextView hint;
		public TextView tag;
		public RelativeLayout container;
		public TextView name;
		public TextView size;
		public TextView label;
	}
}
