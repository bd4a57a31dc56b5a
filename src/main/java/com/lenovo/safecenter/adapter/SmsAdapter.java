/*
 * Feeds a list of call and SMS records to an Android list view, one row per record, showing the
 * name, number, message text and a checkbox image that follows each record's selection flag.
 * getCount and getItem read the shared list directly, so the rows track whatever list was passed
 * in. getView inflates the sms layout only when no recycled row is given. It caches the row's
 * child views in a holder stored as the view's tag, and reuses that holder on later calls.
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

import java.util.List;

public class SmsAdapter extends BaseAdapter {
	private List<CallSmsRecord> list;
	private Context context;
	
	public SmsAdapter(Context context, List<CallSmsRecord> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	//返回数量
	public int getCount() {
		return list.size();
	}

	//返回指定索引对应的数据项
	public Object getItem(int position) {
		return list.get(position);
	}

	//返回指定索引对应的ID
	public long getItemId(int position) {
		// The row position doubles as the ID, so IDs change if the list is reordered.
		return position;
	}

	//得到下标为position的View
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewSmsHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.sms, null);
			holder=new ViewSmsHolder();
			holder.smsname = (TextView) convertView.findViewById(R.id.safemode_smsname);
			holder.smsnumber = (TextView) convertView.findViewById(R.id.safemode_smsnumber);
			holder.smscontent = (TextView) convertView.findViewById(R.id.safemode_smscontent);
			holder.imagebox = (ImageView) convertView.findViewById(R.id.safemode_smscheck);
			convertView.setTag(holder);
		}else {
			holder  =(ViewSmsHolder) convertView.getTag();
		}
        CallSmsRecord con=list.get(position);
        // A null or empty name falls back to the no_name string resource; the content below
        // follows the same rule with no_content.
        if (con.getName()==null||con.getName().equals("")) {
        	holder.smsname.setText(R.string.no_name);
		}else {
			holder.smsname.setText(con.getName());
		}
        
        holder.smsnumber.setText(con.getPhoneNumber());
        if (con.getSmsContent()==null||con.getSmsContent().equals("")) {
        	holder.smscontent.setText(R.string.no_content);
		}else {
			holder.smscontent.setText(con.getSmsContent());
		}

          // The checkbox image is set on every bind, so a recycled row never keeps the previous
          // record's checked state.
          if(con.isSelect()){
          	holder.imagebox.setBackgroundResource(R.drawable.ic_checkbox_select);
          	
          }else{
          	holder.imagebox.setBackgroundResource(R.drawable.ic_checkbox);
          }
		return convertView;
	}
	/**
	 * 
	 *         view包装类
	 */
	private class ViewSmsHolder {
		TextView smsname;
		TextView smsnumber;
		TextView smscontent;
		ImageView imagebox;
	}
	
}
