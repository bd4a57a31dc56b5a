/*
 * Shows a single-choice list built from maps holding a "title" and an "info" string. The row at
 * selectedPosition gets the pt drawable and every other row gets ps. The caller sets the choice
 * with setSelectedPosition and then calls notifyDataSetChanged, so the visible rows are bound
 * again with the new mark.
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

import com.lenovo.safecenter.R;

import java.util.List;
import java.util.Map;

public final class ChoiceListAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first row is marked until the caller picks another.
     */
    int selectedPosition = 0;
    final class ViewHolder {
        TextView  titleView;
        TextView  infoView;
        ImageView choiceIcon;
    }
    /**
     * Each map must hold String values under "title" and "info" because getView casts them; a
     * missing key gives null, which TextUtils treats as empty.
     */
    List<Map<String, Object>> data;
    Context  context;
    private LayoutInflater inflater;
    /**
     * When false, the choice icon is made invisible but still keeps its space in the row.
     */
    private boolean showChoiceImage = true;
    public final void notifyDataSetChanged() {
       super.notifyDataSetChanged();
    }
    public ChoiceListAdapter(Context context, boolean isVisibleChoiceImg, List<Map<String, Object>> pdata ){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.data     = pdata;
        showChoiceImage = isVisibleChoiceImg;
    }
    public final int getCount() {
        return data.size();
    }
    public final Object getItem(int position) {
        return data.get(position);
    }
    public final long getItemId(int position) {
        return position;
    }
    public final View getView(int position, View convertView,
								ViewGroup parent) {
        ViewHolder myHolder;
        if(convertView == null) {
            myHolder    = new ViewHolder();
            convertView = inflater.inflate(R.layout.eo, null);
            myHolder.titleView  = (TextView)convertView.findViewById(R.id.yB);
            myHolder.infoView   = (TextView)convertView.findViewById(R.id.mz);
            myHolder.choiceIcon = (ImageView)convertView.findViewById(R.id.lT);
            convertView.setTag(myHolder);
        }else {
            myHolder  = (ViewHolder)convertView.getTag();
        }
        if(showChoiceImage) {
            // Compared on every bind, so a recycled row changes its mark along with its position.
            if(position == selectedPosition)
                myHolder.choiceIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pt));
            else
                myHolder.choiceIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ps));
        }else
            myHolder.choiceIcon.setVisibility(View.INVISIBLE);
        String title =(String)data.get(position).get("title");
        String info  =(String)data.get(position).get("info");
        if(!TextUtils.isEmpty(title))
            myHolder.titleView.setText(title);
        // An empty info hides the view, so a recycled row does not keep its earlier text.
        if(!TextUtils.isEmpty(info)){
            myHolder.infoView.setVisibility(View.VISIBLE);
            myHolder.infoView.setText(info);
        }else
            myHolder.infoView.setVisibility(View.GONE);
        return convertView;
    }
    /**
     * Only stores the position; rows show the change after the next notifyDataSetChanged.
     */
    public final void setSelectedPosition(int currentID) {
        this.selectedPosition = currentID;
    }
}
