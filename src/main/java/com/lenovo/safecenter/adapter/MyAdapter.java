/*
 * Binds CateItem entries to main_item rows, each showing an icon, an on/off state image, a name
 * and a description. getView inflates a row only when no recycled view is given and caches its
 * four child views in a ViewHolder kept as the row's tag.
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
import com.lenovo.safecenter.support.CateItem;

import java.util.List;

public class MyAdapter extends BaseAdapter {

	Context context;
	List<CateItem> list;

	public MyAdapter(Context context, List<CateItem> list) {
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

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Inflating and looking up views only for new rows avoids repeating findViewById on every
		// scroll.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_item, null);
			holder = new ViewHolder();
			holder.cateicon = (ImageView) convertView
					.findViewById(R.id.icon_before);
			holder.catestate = (ImageView) convertView
					.findViewById(R.id.icon_behind);
			holder.catename = (TextView) convertView.findViewById(R.id.tt1);
			holder.catedis = (TextView) convertView.findViewById(R.id.tt3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CateItem item = list.get(position);
		// getIcon returns a drawable resource id, used directly as the background.
		int id = item.getIcon();
		holder.cateicon.setBackgroundResource(id);

		int state = item.getState();
		// State 0 shows off and 1 shows on; any other value sets no image, so a reused row keeps
		// the old one.
		if (state == 0)
			holder.catestate.setBackgroundResource(R.drawable.off);
		else if (state == 1)
			holder.catestate.setBackgroundResource(R.drawable.on);

		String name = item.getName();
		holder.catename.setText(name);

		String discription = item.getDiscription();
		holder.catedis.setText(discription);
		return convertView;
	}

	private class ViewHolder {
		ImageView cateicon, catestate;
		TextView catename, catedis;
	}

}
