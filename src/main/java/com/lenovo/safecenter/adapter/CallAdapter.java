/*
 * Binds a list of CallSmsRecord entries to rows of the callcontract layout, one row per record,
 * showing a name, a check icon and phone details. getView inflates a row only when no recycled
 * view is passed in, keeps its child views in a holder stored as the row's tag, and reads that
 * holder back on reuse. The list is kept by reference, so the count and items follow its current
 * contents.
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
import com.lenovo.safecenter.utils.ContractHelpUtils;
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.util.List;

public class CallAdapter extends BaseAdapter {
	private Context context;
	private List<CallSmsRecord> list;
	private int fromType;//1:从呼叫记录中调入  0:从通信录中调入

	public CallAdapter(Context context, List<CallSmsRecord> list, int fromType) {
		this.context = context;
		this.list = list;
		this.fromType = fromType;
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

		// The position doubles as the row id, so ids are not stable when the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCallHolder holder = null;

		// A null convertView means no row can be reused, so the layout is inflated and its views
		// looked up once.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.callcontract, null);
			holder = new ViewCallHolder();
			holder.callname = (TextView) convertView
					.findViewById(R.id.safemode_callname);
			holder.callnumber = (TextView) convertView
					.findViewById(R.id.safemode_callnumber);
			holder.calldate = (TextView) convertView
					.findViewById(R.id.safemode_calldate);
			holder.calltype = (TextView) convertView
					.findViewById(R.id.safemode_calltype);
			holder.checkImg = (ImageView) convertView.findViewById(R.id.safemode_call_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewCallHolder) convertView.getTag();
		}
		CallSmsRecord con = list.get(position);
		//显示 联系人
		if (con.getName() != null && !con.getName().equals("")) {
			// A null or empty name falls back to the no_name string.
			holder.callname.setText(con.getName());
		}else
			holder.callname.setText(R.string.no_name);
		//设置 是否选择  显示checkbox
		ImageView tButton = holder.checkImg;
		// Both branches set the icon, because a reused row still shows the previous record's
		// state.
		if(con.isSelect())
			tButton.setBackgroundResource(R.drawable.ic_checkbox_select);
		else
			tButton.setBackgroundResource(R.drawable.ic_checkbox);
		
		// For contacts the number and type views are hidden and the phone number goes into the
		// date view; any fromType other than 0 or 1 sets none of these three views.
		if (fromType == 0) {
			holder.callnumber.setVisibility(View.GONE);
			holder.calltype.setVisibility(View.GONE);
			holder.calldate.setText(con.getPhoneNumber());
		} else if (fromType == 1) {
			holder.callnumber.setText(con.getPhoneNumber());
			holder.calltype.setText(ContractHelpUtils.getType(context, con
					.getCallType()));
			holder.calldate.setText(FileSizeUtils.formatDate(con.getDate()));
		}

		return convertView;
	}

	private class ViewCallHolder {
		TextView callname, calldate, callnumber, calltype;
		ImageView checkImg;
	}

}
