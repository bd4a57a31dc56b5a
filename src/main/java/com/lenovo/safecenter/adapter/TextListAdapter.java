/*
 * Shows ListEntry rows with a title, an optional subtitle and an optional note in one layout, and
 * reuses rows through a private ViewHolder.
 */
package com.lenovo.safecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import java.util.List;

public final class TextListAdapter extends BaseAdapter {
	private List<ListEntry> items;
	private Context context;
	
	public TextListAdapter(Context context, List<ListEntry> items) {
		this.context = context;
		this.items = items;
	}
	

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.eL, null);
			holder = new ViewHolder();
			holder.noteView = (TextView)convertView.findViewById(R.id.Aq);
			holder.titleView = (TextView)convertView.findViewById(R.id.zc);
			holder.subtitleView = (TextView)convertView.findViewById(R.id.zb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Any exception while binding is printed, and the row is returned as bound so far, so one
		// bad entry does not stop the list from drawing.
		try {
			ListEntry item = items.get(position);
			// Visibility is set both ways because a recycled row may have hidden the note for an
			// earlier entry; a null note gives GONE, so the view takes no space.
			if(item.note == null) {
				holder.noteView.setVisibility(View.GONE);
			} else {
				holder.noteView.setVisibility(View.VISIBLE);
				holder.noteView.setText(item.note);
			}
			holder.titleView.setText(item.title);
			// The subtitle follows the same null rule as the note.
			if(item.subtitle == null) {
				holder.subtitleView.setVisibility(View.GONE);
			} else {
				holder.subtitleView.setVisibility(View.VISIBLE);
				holder.subtitleView.setText(item.subtitle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	private final class ViewHolder {
		TextView titleView;
		TextView subtitleView;
		TextView noteView;
	}
}
