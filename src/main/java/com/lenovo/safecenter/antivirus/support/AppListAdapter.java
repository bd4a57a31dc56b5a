/*
 * Binds a list of AppScanInfo records to list rows in one of three modes fixed at construction.
 * Mode 0 shows three fixed header rows followed by app rows with an icon and a status image. Mode
 * 1 shows only each record's description. Mode 2 shows app name, virus name, icon and an uninstall
 * action. getView inflates one of two row layouts, caches the row's child views in a ViewHolder
 * stored as the view tag, then binds data by mode; getItemViewType keeps recycled rows on the
 * matching layout, and isEnabled reads threatType and scanFlag, which mode 2 binding can change.
 */
package com.lenovo.safecenter.antivirus.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.antivirus.mode.AppScanInfo;

import java.util.List;
import com.lenovo.safecenter.R;

public final class AppListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Positions index this list directly; in mode 0 the first three entries count toward getCount
     * but their data is never read by getView.
     */
    private List<AppScanInfo> apps;
    private Context context;
    /**
     * Selects both the row layout and the binding: 0 and 1 use the result-item layout, every other
     * value uses the virus-item layout, and only 0, 1 and 2 bind any data.
     */
    private int scanMode;
    /**
     * Holder of the row currently being bound; getView overwrites it on every call, so it is only
     * meaningful within a single call.
     */
    private ViewHolder holder;

    /**
     * The last three fields belong to the result-item layout (modes 0 and 1), the rest to the
     * virus-item layout.
     */
    final class ViewHolder {
        TextView nameView;
        TextView summaryView;
        ImageView checkIcon;
        TextView actionView;
        ImageView appIconView;
        ImageView statusIcon;
        ImageView iconView;
        TextView titleView;
        ImageView arrowView;
    }

    public AppListAdapter(Context context, List<AppScanInfo> apps, int isNeedScan) {
        this.inflater = LayoutInflater.from(context);
        this.apps = apps;
        this.context = context;
        this.scanMode = isNeedScan;
    }

    @Override
    public final int getCount() {
        return this.apps.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.apps.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long)position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: scanMode 2 gives type 1, while scanMode 0 or 1 gives type 0, matching which
        // layout getView inflates, so a recycled view always carries a holder with the fields that
        // mode needs.
        int i =0;
        if((this.scanMode != 0) && (this.scanMode != 1)) {
        	if(this.scanMode == 2) {
        		i = 1;
        		return i;
        	}
        }

        return i;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final boolean isEnabled(int pos) {
        // A row is clickable only for threatType 1 with scanFlag 0; once mode 2 binding sets
        // scanFlag to 1 for a missing package, that row stops being clickable.
        return ((this.apps.get(pos).threatType == 1) && (this.apps.get(pos).scanFlag == 0)) ? true : false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            if((this.scanMode == 0) || (this.scanMode == 1)) {
                convertView = this.inflater.inflate(R.layout.scanResultItem, null);
                this.holder = new ViewHolder();
                this.holder.iconView = (ImageView)convertView.findViewById(R.id.resultIcon);
                this.holder.titleView = (TextView)convertView.findViewById(R.id.resultTitle);
                this.holder.arrowView = (ImageView)convertView.findViewById(R.id.resultArrow);
                convertView.setTag(this.holder);
            }
            else {
                convertView = this.inflater.inflate(R.layout.virusItem, null);
                this.holder = new ViewHolder();
                this.holder.nameView = (TextView)convertView.findViewById(R.id.appName);
                this.holder.summaryView = (TextView)convertView.findViewById(R.id.virusName);
                this.holder.checkIcon = (ImageView)convertView.findViewById(R.id.checkMark);
                this.holder.actionView = (TextView)convertView.findViewById(R.id.uninstallButton);
                this.holder.appIconView = (ImageView)convertView.findViewById(R.id.appIcon);
                this.holder.statusIcon = (ImageView)convertView.findViewById(R.id.statusIcon);
                convertView.setTag(this.holder);
            }
        }
        else {
            // Reusing the tag depends on getItemViewType having routed a view of the same layout
            // here.
            this.holder = (ViewHolder)convertView.getTag();
        }
        if(this.scanMode == 0) {
            // The first three rows are fixed header entries
            if(position <= 2) {
                // Header rows take nothing from the apps list; only their image and title string
                // differ.
                if(position == 0) {
                    this.holder.iconView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.headerIconTop));
                    this.holder.titleView.setText(R.string.headerTitleTop);
                    this.holder.arrowView.setVisibility(8);
                }
                else if(position == 1) {
                    this.holder.iconView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.headerIconMiddle));
                    this.holder.titleView.setText(R.string.headerTitleMiddle);
                    this.holder.arrowView.setVisibility(8);
                }
                else if(position == 2) {
                    this.holder.iconView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.headerIconBottom));
                    this.holder.titleView.setText(R.string.headerTitleBottom);
                    this.holder.arrowView.setVisibility(8);
                }
            }
            else {
                // Recycled views keep the visibility the header rows set on the arrow, so it has
                // to be set again for app rows.
                this.holder.arrowView.setVisibility(0);
                AppScanInfo entity = this.apps.get(position);
                if(TextUtils.isEmpty(entity.softName)) {
                    // Lazily fills the display name from the installed package, only when it is
                    // still empty.
                    entity.fillFromPackage(this.context);
                }

                Drawable icon = null;
                try {
                    // On a failed lookup the exception is printed and icon stays null, which falls
                    // through to the default icon below.
                    ApplicationInfo info = this.context.getPackageManager().getApplicationInfo(entity.packageName, 8192);
                    icon = info.loadIcon(this.context.getPackageManager());
                }
                catch(PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if(icon == null) {
                    icon = this.context.getResources().getDrawable(R.drawable.defaultAppIcon);
                }

                this.holder.iconView.setImageDrawable(icon);
                String desc = this.context.getResources().getString(R.string.threatAppFormat);
                desc = String.format(desc, new Object[]{entity.softName});
                this.holder.titleView.setText(desc);
                // Reset to the normal image first so a recycled row that showed a threat does not
                // keep the threat image.
                this.holder.arrowView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.itemStatusNormal));
                if(entity.threatType == 1) {
                    this.holder.arrowView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.itemStatusThreat));
                }
            }
        }
        else if(this.scanMode == 1) {
            // Mode 1 rows are text only, with the icon and arrow set to the same visibility the
            // header rows give the arrow.
            this.holder.iconView.setVisibility(8);
            this.holder.arrowView.setVisibility(8);
            this.holder.titleView.setText(this.apps.get(position).description);
        }
        else if(this.scanMode == 2) {
            final AppScanInfo entity = this.apps.get(position);
            // Unlike mode 0, the record is refilled on every bind.
            entity.fillFromPackage(this.context);
            this.holder.nameView.setText(entity.softName);
            this.holder.summaryView.setText(entity.virusName);
            try {
                // Any failure here, such as the package no longer being installed, marks the
                // record with scanFlag 1; the mark persists on the record and also changes
                // isEnabled.
                this.holder.appIconView.setImageDrawable(entity.getPackageInfo2(this.context).applicationInfo.loadIcon(this.context.getPackageManager()));
            }
            catch(Exception e) {
                // Package is no longer installed
                entity.scanFlag = 1;
                this.holder.appIconView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.defaultAppIcon));
            }

            // Default state is action shown and status icon hidden; a scanFlag of 1 swaps the two.
            this.holder.statusIcon.setVisibility(8);
            this.holder.actionView.setVisibility(0);
            if(entity.scanFlag == 1) {
                this.holder.actionView.setVisibility(8);
                this.holder.statusIcon.setVisibility(0);
            }

            // The listener is replaced on every bind and captures this row's record, so a recycled
            // button always targets the package last bound to it, by sending a DELETE intent with
            // a "package:" URI.
            this.holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + entity.packageName));
                    AppListAdapter.this.context.startActivity(intent);
                }
            });
        }
        return convertView;
    }
}
