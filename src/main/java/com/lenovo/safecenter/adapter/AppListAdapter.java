/*
 * Binds a list of call or SMS records to rows of the record_list_item layout, each showing a
 * title, a check icon and a state line. The record list and the display mode are fixed when the
 * adapter is built. getView reads each record's selection flag every time a row is bound, so a
 * changed isSelect value shows only once that row is bound again.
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
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.util.List;

/**
 * 联系人及通话记录列表适配器
 * 
 */
public final class AppListAdapter extends BaseAdapter {
    private Context context;
    private List<CallSmsRecord> items;
    /**
     * Display mode. 0 puts the phone number on the state line, and 1 puts the record date followed
     * by the call type there. Any other value leaves the size, extra and state views as the layout
     * defines them.
     */
    private int fromType;

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private final class AppViewHolder {
        TextView titleView;
        TextView sizeView;
        TextView stateView;
        TextView extraView;
        ImageView iconView;
    }

    public AppListAdapter(Context context, List<CallSmsRecord> items, int fromType) {
        this.context = context;
        this.items = items;
        this.fromType = fromType;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The list index doubles as the id, so an id stays tied to a record only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // A fresh row gets a new holder stored as its tag, and a recycled row reuses the holder it
        // already carries.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.record_list_item, null);
            holder = new AppViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.record_title);
            holder.sizeView = (TextView) convertView.findViewById(R.id.record_size);
            holder.stateView = (TextView) convertView.findViewById(R.id.record_state);
            holder.extraView = (TextView) convertView.findViewById(R.id.record_extra);
            holder.iconView = (ImageView) convertView.findViewById(R.id.record_icon);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        CallSmsRecord con = this.items.get(position);

        // A null or empty name falls back to the phone number as the title.
        if (con.getName() != null && !con.getName().equals("")) {
            holder.titleView.setText(con.getName());
        } else {
            holder.titleView.setText(con.getPhoneNumber());
        }

        ImageView tButton = holder.iconView;

        // The check mark is drawn as the icon's background and is reset on every bind, so a
        // recycled row never keeps the previous record's mark.
        if (con.isSelect()) {
            tButton.setBackgroundResource(R.drawable.check_selected);
        } else {
            tButton.setBackgroundResource(R.drawable.check_unselected);
        }

        if (fromType == 0) {
            holder.sizeView.setVisibility(View.GONE);
            holder.extraView.setVisibility(View.GONE);
            holder.stateView.setText(con.getPhoneNumber());
        } else if (fromType == 1) {
            holder.sizeView.setVisibility(View.GONE);
            holder.extraView.setVisibility(View.GONE);

            // The call-type text is appended right after the formatted date with no separator. For
            // example, a record with call type 2 shows the date followed directly by the
            // incoming_call string.
            holder.stateView.setText(new StringBuilder().append(
                    FileSizeUtils.formatDate(con.getDate()))
                    .append(
                            getCallType(con.getCallType())).toString());

        }

        return convertView;
    }

    /**
     * Maps 1, 2 and 3 to the missed, incoming and outgoing strings. Any other value gives an empty
     * string, so the state line then shows only the date.
     */
    private final String getCallType(int callType) {
        String typeStr = "";
        switch (callType) {
            case 1:
                typeStr = context.getString(R.string.missed_call);
                break;
            case 2:
                typeStr = context.getString(R.string.incoming_call);
                break;
            case 3:
                typeStr = context.getString(R.string.outgoing_call);
                break;
        }
        return typeStr;
    }

}
