/*
 * Binds a list of RunningProcess to grid cells, looking up each package's icon and label in
 * PackageManager on every bind. Count and items come straight from the list the caller passes in,
 * so changing it must be followed by notifyDataSetChanged on the main thread.
 */
package com.lenovo.safecenter.floatwindow.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.floatwindow.model.RunningProcess;

import java.util.List;

/**
 * Cells of the running-process grid: the app's icon and name and the memory it uses. The list is the
 * panel's own, so removals show after notifyDataSetChanged.
 */
public final class RunningProcessAdapter extends BaseAdapter {
    private final Context context;
    private final List<RunningProcess> processes;

    public RunningProcessAdapter(Context context, List<RunningProcess> processes) {
        this.context = context;
        this.processes = processes;
    }

    @Override
    public int getCount() {
        return processes.size();
    }

    @Override
    public Object getItem(int position) {
        return processes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when an entry before it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when there is none to reuse; false takes layout params from the
        // parent without attaching.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.running_process_item, parent, false);
        }
        RunningProcess process = processes.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.process_icon);
        TextView name = (TextView) convertView.findViewById(R.id.process_name);
        PackageManager pm = context.getPackageManager();
        try {
            // The process name is looked up as a package name; one that names no installed package
            // throws NameNotFoundException.
            ApplicationInfo info = pm.getApplicationInfo(process.processName, 0);
            icon.setImageDrawable(info.loadIcon(pm));
            name.setText(info.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the default activity icon and the raw process name.
            icon.setImageDrawable(pm.getDefaultActivityIcon());
            name.setText(process.processName);
        }
        ((TextView) convertView.findViewById(R.id.process_memory)).setText(Formatter.formatFileSize(context, process.memory));
        return convertView;
    }
}
