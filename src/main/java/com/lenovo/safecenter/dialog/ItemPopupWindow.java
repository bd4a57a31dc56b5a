/*
 * Builds a popup list of apps. createPopupWindow inflates R.layout.popup_list and fills its
 * ListView through an inner adapter that shows each AppItem's icon and name. Row clicks go
 * straight to the caller's listener. The method returns a new focusable PopupWindow of wrapped
 * size; the ItemPopupWindow it is called on is not itself configured.
 */
package com.lenovo.safecenter.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.util.AppItem;

import java.util.ArrayList;

public final class ItemPopupWindow extends PopupWindow {

    public ItemPopupWindow(Context context) {
        super(context);
    }
    
    public final PopupWindow createPopupWindow(Context mContext, ArrayList<AppItem> itemList, AdapterView.OnItemClickListener listener) {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.popup_list, null);
        ListView lv = (ListView) view.findViewById(R.id.popup_listview);        
        ItemAdapter adapter = new ItemAdapter(mContext, itemList);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(listener);
        PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        // A background, together with the focusable and outside-touchable settings below, lets a
        // touch outside the popup or the back key close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        return mPopupWindow;
    }
    
    private final class ItemAdapter extends BaseAdapter {
        
        Context context;
        ArrayList<AppItem> items;
        
        public ItemAdapter(Context context, ArrayList<AppItem> items) {
            super();
            this.context = context;
            this.items = items;
        }
        
        @Override
        public final int getCount() {
            // The row count follows the list passed in, which the adapter holds by reference.
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            // Returns the position, not the AppItem, so callers that need the item look it up in
            // their own list by position.
            return position;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when the list offers no recycled view. A recycled row carries
            // its ViewHolder in its tag, which spares the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppItem appItem = items.get(position);
            // The item's versionCode field is used as the drawable resource id for the icon
            // background.
            holder.icon.setBackgroundResource(appItem.versionCode);
            holder.title.setText(appItem.appName);
            return convertView;
        }
        
    }
    
    private final class ViewHolder {
        ImageView icon;
        TextView title;
    }
    
}
