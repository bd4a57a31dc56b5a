package com.lenovo.safecenter.systeminfo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.systeminfo.model.IconInfo;

import java.util.List;

/**
 * Shows the device information rows, each with its icon beside its text. The list is the
 * caller's: rows added to it show after notifyDataSetChanged.
 */
public class InfoListAdapter extends BaseAdapter {
    private final List<IconInfo> items;

    public InfoListAdapter(List<IconInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_info_item, parent, false);
        }
        IconInfo item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.info_icon)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.info_text)).setText(item.getInfo());
        return convertView;
    }
}
