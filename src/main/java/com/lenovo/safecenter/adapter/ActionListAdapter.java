/*
 * Adapts a mixed list of TitleHolder section headers and ListItem rows for a ListView, using one
 * layout for headers and another for rows. getItemViewType and getViewTypeCount keep recycled
 * header and row views apart, isEnabled makes headers unclickable, and getBackgroundResId picks a
 * row's background from its neighbours. getView binds the icon, one or two description lines, and
 * an action view whose look and click handler depend on the ListItem's view type and progress
 * state.
 */
package com.lenovo.safecenter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.item.ListItem;
import com.lenovo.safecenter.adapter.item.TitleHolder;

import java.util.List;

public final class ActionListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private List<Object> items = null;
	private Context context;
	/**
	 * Background given to the action view of rows whose view type is 1.
	 */
	private int actionButtonSelectorId;
	private LayoutInflater inflater;
	public ActionListAdapter(Context context,List<Object> items,int actionButtonSelectorId) {
		this.context = context;
		this.actionButtonSelectorId = actionButtonSelectorId;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	/**
	 * A ListItem maps to 0 when its own view type is 0 and to 1 otherwise, a TitleHolder maps to
	 * 2, and any other object falls back to 0; every value must stay below getViewTypeCount.
	 */
	public final int getItemViewType(int position) {
		Object item = items.get(position);
		int viewtype = 0;
		if(item instanceof ListItem){
			ListItem st=(ListItem)item;
			if(st.getViewType()==0){
				viewtype = 0;
			}else{
				viewtype = 1;
			}
		}else if(item instanceof TitleHolder){
			viewtype = 2;
		}

		return viewtype;

	}
	public final int getViewTypeCount() {
		return 3;
	}
	/**
	 * Section headers cannot be clicked or selected.
	 */
	public final boolean isEnabled (int position) {

		Object item = items.get(position);
		return !(item instanceof TitleHolder);

	}

	/**
	 * A TitleHolder or the list edge counts as a break: a row with a break on both sides gets oB,
	 * the first row after a break oN, the last before a break oD, and a row between two ListItems
	 * oF. For [Title, A, B, Title, C], A at 1 has a header before it and B after it, giving oN; B
	 * at 2 has a header after it, giving oD; C at 4 is last after a header, giving oB.
	 */
	private int getBackgroundResId(int position){
		final int pre_pos = position - 1;
		final int next_pos = position + 1;
		int res = R.drawable.oB;

		if (position == 0) {
			// first item
			if (getCount() == 1) {
				res = R.drawable.oB;
			}else {
				Object obj_next = items.get(next_pos);
				if (obj_next instanceof TitleHolder) {
					res = R.drawable.oB;
				}else{
					res = R.drawable.oN;
				}
			}
		}else if (position == getCount() - 1) {
			// last item
			if (getCount() == 1) {
				res = R.drawable.oB;
			}else {
				Object obj_pre = items.get(pre_pos);
	            if (obj_pre instanceof TitleHolder) {
	            	res = R.drawable.oB;
				}else{
					res = R.drawable.oD;
				}
			}
		}else {
			Object obj_next = items.get(next_pos);
			Object obj_pre = items.get(pre_pos);
            if (obj_pre instanceof TitleHolder && obj_next instanceof TitleHolder) {
            	res = R.drawable.oB;
			}else if (obj_pre instanceof TitleHolder) {
				res = R.drawable.oN;
			}else if (obj_next instanceof TitleHolder) {
				res = R.drawable.oD;
			}else if (obj_pre instanceof ListItem && obj_next instanceof ListItem) {
				res = R.drawable.oF;
			}
		}

		return res;
	}

	public final View getView(int position, View view, ViewGroup parent) {
		View vi = view;
		// Only TitleHolder is checked; every other item is cast to ListItem, so the list may hold
		// only these two types.
		Object item = items.get(position);

		if (item instanceof TitleHolder) {
			final TitleHolder st_items = (TitleHolder) item;

			if (vi == null) {
				vi = inflater.inflate(R.layout.eg, parent, false);
				View[] holder = new View[]{
						vi.findViewById(R.id.zv),
				};
				vi.setTag(holder);
			}

			View[] holder = (View[])vi.getTag();
			((TextView)holder[0]).setText(st_items.title);

		}else {

			final ListItem oi_items = (ListItem) item;

			if (vi == null) {
				vi = inflater.inflate(R.layout.eh, parent, false);

				// Holder order: 0 icon, 1 first description, 2 second description, 3 action view,
				// 4 progress view.
				View[] holder = new View[]{
						vi.findViewById(R.id.ls),
						vi.findViewById(R.id.hc),
						vi.findViewById(R.id.hd),
						vi.findViewById(R.id.fq),
						vi.findViewById(R.id.a),
				};
				vi.setBackgroundResource(getBackgroundResId(position));
				vi.setTag(holder);
			}

			View[] holder = (View[])vi.getTag();
			final ListItem s = oi_items;
			final View[] h = holder;

			// Set on every bind because a recycled row may now have different neighbours.
			vi.setBackgroundResource(getBackgroundResId(position));

			Drawable drawable_icon = s.getIcon();
			if (drawable_icon != null) {
				ImageView iv = (ImageView)h[0];
				iv.setVisibility(View.VISIBLE);
				iv.setBackgroundDrawable(drawable_icon);
			}

			CharSequence strdes1 = s.getDesc1();
			TextView des1 = (TextView)h[1];
			if (!TextUtils.isEmpty(strdes1)) {
				des1.setText(strdes1);
			}

			CharSequence strdes2 = s.getDesc2();
			if (TextUtils.isEmpty(strdes2)) {
				h[2].setVisibility(View.GONE);
			}else {
				TextView des2 = (TextView)(h[2]);
				des2.setVisibility(View.VISIBLE);
				des2.setText(strdes2);

				des1.setPadding(0,7,0,0);
				des2.setPadding(0,0,0,7);
			}

			TextView tvAction = (TextView)h[3];
			// While progress is shown, the progress view takes the action view's place.
			if (s.isProgressVisible()) {
				h[3].setVisibility(View.GONE);
				h[4].setVisibility(View.VISIBLE);
			}else{
				h[4].setVisibility(View.GONE);
			    switch (s.getViewType()) {
				case 0:
					// INVISIBLE rather than GONE keeps the action view's space in the row.
					tvAction.setVisibility(View.INVISIBLE);
					break;
				case 1:
					tvAction.setText(s.getActionText());
					tvAction.setVisibility(View.VISIBLE);
					tvAction.setBackgroundResource(actionButtonSelectorId);
					tvAction.setPadding(40, 0, 40, 0);
					break;
				case 2:
					tvAction.setText("");
					tvAction.setVisibility(View.VISIBLE);
					tvAction.setBackgroundDrawable(s.getActionIcon());
					break;
				case 3:
					tvAction.setText("");
					tvAction.setVisibility(View.VISIBLE);
					tvAction.setBackgroundResource(R.drawable.ai);
					break;
				default:
					break;
				}
			}

			// A new listener is attached at each bind so a recycled view calls the item it now
			// shows; type 1 runs onAction, type 2 runs onBind, and other types ignore the click.
			tvAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		           switch (s.getViewType()) {
					case 1:
						s.onAction();
						break;
					case 2:
						s.onBind();
						break;
					default:
						break;
					}
				}
			});
		}

		return vi;
	}
}
