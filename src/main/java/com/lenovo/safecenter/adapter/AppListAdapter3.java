/*
 * Binds CallSmsRecord entries to contact rows that show a name and phone number, optionally with a
 * check icon reflecting each record's selection flag. The mode is fixed at construction, and
 * getView reuses rows through a ViewHolder kept in the view's tag, inflating the layout only when
 * no recycled view is passed.
 */
package com.lenovo.safecenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.util.CallSmsRecord;

import java.util.List;
import com.lenovo.safecenter.R;

public final class AppListAdapter3 extends BaseAdapter {

	Context context;
	List<CallSmsRecord> items;
	
	/**
	 * Set once in the constructor; when true, each row's icon shows the record's isSelect state as
	 * checked or unchecked.
	 */
	boolean checkMode = false;
	/**
	 * @param mode, 是否以'选择模式'显示条目
	 */
	public AppListAdapter3(Context context, List<CallSmsRecord> items,boolean mode) {
		this.context = context;
		this.items = items;
		this.checkMode = mode;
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
		return arg0;
	}

	@Override
	public final View getView(int position, View cv, ViewGroup arg2) {
		ViewHolder holder;
		if (cv == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			cv = inflater.inflate(R.layout.contactListItem, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) cv.findViewById(R.id.contactCheckIcon);
			holder.badge = (ImageView) cv.findViewById(R.id.contactBadgeIcon);
			holder.summary = (TextView) cv.findViewById(R.id.contactSummaryText);
			holder.name = (TextView) cv.findViewById(R.id.contactNameText);
			holder.extra = (TextView) cv.findViewById(R.id.contactExtraText);
			cv.setTag(holder);
		} else {
			holder = (ViewHolder) cv.getTag();
		}
		CallSmsRecord con = items.get(position);
		// The icon image is set again on every bind, so a recycled row does not keep the previous
		// record's check state.
		if (checkMode) {
			if (con.isSelect()) {
				holder.icon.setImageResource(R.drawable.checkboxChecked);
			} else {
				holder.icon.setImageResource(R.drawable.checkboxUnchecked);
			}
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		String name = con.getName();
		// A null or empty name shows the noContactName string instead.
		if(TextUtils.isEmpty(name)){
			holder.name.setText(R.string.noContactName);
		}else{
			holder.name.setText(name);
		}
		// Badge and extra views are hidden on every row; only the name and summary carry data.
		holder.badge.setVisibility(View.GONE);
		holder.summary.setText(con.getPhoneNumber());
		holder.extra.setVisibility(View.GONE);
		return cv;
	}
	
	private final class ViewHolder {
		public ImageView icon;
		public ImageView badge;
		public TextView summary;
		public TextView name;
		public TextView extra;
	}
}
