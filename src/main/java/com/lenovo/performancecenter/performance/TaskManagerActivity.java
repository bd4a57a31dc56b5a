/*
 * Shows the device's running apps in an expandable list with one group for user apps and one for
 * system apps, and lets the user stop a single app after a confirmation dialog, or stop every
 * ticked app at once. Each onResume resets the lists and installs a new adapter. It then starts a
 * worker thread that scans, splits the items by isSystem, builds the group list and sums memory,
 * and posts message 1 to updateHandler, which swaps the lists in. The adapter, toggleChecked and
 * the stop handlers find a group's list by comparing its position with groups.indexOf(userApps),
 * and any other position means systemApps. groups only ever holds non-empty lists, so every
 * removal path drops a list from groups once it empties. The select-all box and the per-item
 * selected flags are kept in step by toggleChecked and onClick.
 */
package com.lenovo.performancecenter.performance;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.performance.process.RunningAppItem;
import com.lenovo.performance.process.RunningAppManager;
import com.lenovo.performance.system.CommonUtils;
import com.lenovo.performance.view.CheckBoxForListView;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

import galdevio.app.GaldevioActivity;
import galdevio.app.GaldevioActivityManager;

public class TaskManagerActivity extends GaldevioActivity implements View.OnClickListener {

    /**
     * class for setting the view of child
     * 
     */
    final class ChildViewHolder {
        /**
         * Group rows reuse this holder but fill only nameView, so icon, sizeView and checkBox stay
         * null on a group row's holder.
         */
        private ImageView icon;
        private TextView nameView;
        private TextView sizeView;
        private CheckBoxForListView checkBox;
    }

    /**
     * class for creating a expandable ListView
     * 
     */
    final class AppListAdapter extends BaseExpandableListAdapter {

        /**
         * Looked up once from the system service so each row inflation reuses the same inflater.
         */
        private LayoutInflater inflater;

        public AppListAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // indexOf compares with ArrayList.equals. When userApps is empty it is not in groups,
            // so the result is -1 and every position maps to systemApps.
            if (groupPosition == groups.indexOf(userApps)) {
                return userApps.get(childPosition);
            } else {
                return systemApps.get(childPosition);
            }
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, so they shift when an earlier item is removed.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            Log.i("list", "...getChildView");
            ArrayList<RunningAppItem> apps;
            if (groupPosition == groups.indexOf(userApps)) {
                apps = userApps;
            } else {
                apps = systemApps;
            }
            ChildViewHolder holder = null;
            // Standard holder reuse: inflate and cache the views only for a new row, otherwise
            // take the cached holder from the tag.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.task_manager_child_item,
                        null);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.task_manager_item_icon);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.task_manager_item_name);
                holder.sizeView = (TextView) convertView
                        .findViewById(R.id.task_manager_item_size);
                holder.checkBox = (CheckBoxForListView) convertView
                        .findViewById(R.id.task_manager_item_selector);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            RunningAppItem info = apps.get(childPosition);
            holder.icon.setImageBitmap(info.getIcon());
            holder.nameView.setText(info.getLabel());
            holder.sizeView.setText(Formatter.formatFileSize(
                    TaskManagerActivity.this, info.getMemorySize()));
            // The tick comes from the item's own flag, not from the recycled view, so scrolling
            // cannot carry a stale tick to another app.
            holder.checkBox.setChecked(info.isSelected());
            // The listener is set again on every bind because a recycled row may still hold a
            // listener with another row's positions.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    toggleChecked(groupPosition, childPosition);
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == groups.indexOf(userApps)) {
                return userApps.size();
            } else {
                return systemApps.size();
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Between 0 and 2, because only non-empty lists are added to groups.
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            ChildViewHolder holder = null;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = inflater.inflate(R.layout.task_manager_group_item,
                        null);
                // The group layout is only expected to provide the standard title view.
                holder.nameView = (TextView) convertView
                        .findViewById(android.R.id.title);

                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            if (groupPosition == groups.indexOf(userApps)) {
                // The count goes in as a format argument wrapped in full-width parentheses. For
                // example, 3 user apps yield "（3）" inside the string resource.
                holder.nameView.setText(getString(R.string.task_manager_mine_program_name, "（"+userApps.size()+"）"));
            } else {
                holder.nameView.setText(getString(R.string.task_manager_system_program_name, "（"+systemApps.size()+"）"));
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Reports stable ids even though the ids are positions (see getChildId).
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * summaryText: running app count and memory, appListView: the list of
     * running apps, userApps: user running apps, systemApps: system running
     * apps, groups: the non-empty lists of userApps and systemApps
     */
    private TextView summaryText;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private ExpandableListView appListView;
    private CheckBoxForListView selectAllBox;
    private AppListAdapter adapter;

    private ArrayList<RunningAppItem> userApps;
    private ArrayList<RunningAppItem> systemApps;
    /**
     * the group list
     */
    private ArrayList<ArrayList<RunningAppItem>> groups;
    /**
     * Does the running-app scan in onResume, and is told to stop scanning in onDestroy.
     */
    private RunningAppManager appManager;
    /**
     * Used to force-stop packages by name.
     */
    private GaldevioActivityManager activityService;
    /**
     * Sum of getMemorySize over the scanned items. It is lowered by each stopped app's size so the
     * summary stays current without a rescan.
     */
    private int totalMemory;


    /**
     * shows the running apps once they are loaded
     */
    private Handler updateHandler = new Handler() {
        // 更新界面
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries an Object[] of {user list, system list, group list}, built by the
            // worker in onResume.
            switch (msg.what) {
            case 1:
                loadingView.setVisibility(View.GONE);
                Object[] lists = (Object[]) msg.obj;
                userApps = (ArrayList<RunningAppItem>) lists[0];
                systemApps = (ArrayList<RunningAppItem>) lists[1];
                groups = (ArrayList<ArrayList<RunningAppItem>>) lists[2];
                // With no apps, only the empty view is shown and the summary text is left as it
                // was.
                int total = userApps.size(); 
                total = systemApps.size() + total;
                if (total == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    updateSummary(total, totalMemory);
                    adapter.notifyDataSetChanged();
                    // Groups start collapsed after notifyDataSetChanged, so each one is expanded
                    // to show every app.
                    for (int i = 0; i < groups.size(); i++) {
                        appListView.expandGroup(i);
                    }
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Flips one item's selected flag, then keeps the select-all box in step. An item that just
     * became selected ticks the box only if every item in both lists is now selected. An item that
     * was deselected always clears the box.
     */
    private  void toggleChecked(int groupPosition, int childPosition) {
        boolean checked;
        if (groupPosition == groups.indexOf(userApps)) {
            checked = userApps.get(childPosition).isSelected();
            userApps.get(childPosition).setSelected(!checked);
        } else {
            checked = systemApps.get(childPosition).isSelected();
            systemApps.get(childPosition).setSelected(!checked);
        }

        // checked holds the state before the flip, so !checked means the item has just been
        // selected.
        if (!checked) {
            if (isAllChecked(userApps, systemApps)) {
                selectAllBox.setChecked(true);
            }
        } else {
            selectAllBox.setChecked(false);
        }
        // Redraws the rows so the changed checkbox shows its new state.
        adapter.notifyDataSetChanged();
    }

    /**
     * delete command
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        // Asks for confirmation before stopping the tapped app. On confirm, the app leaves its
        // list, the group is dropped if it empties, and the summary and memory total are updated
        // before the package is force-stopped.
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                final int groupPosition, final int childPosition, long id) {
            final RunningAppItem appInfo;
            if (groupPosition == groups.indexOf(userApps)) {
                appInfo = userApps.get(childPosition);
            } else {
                appInfo = systemApps.get(childPosition);
            }

            // Keeps a reference to the item, because after removal the list no longer holds it but
            // its memory size and package name are still needed.
            final RunningAppItem a_ = appInfo;
            // 弹出删除提示框
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(
                    TaskManagerActivity.this);
            builder.setTitle(R.string.performance_task_name)
                    .setMessage(
                            getString(R.string.task_manager_stop_app_message, appInfo.getLabel()))
                    .setPositiveButton(R.string.task_manager_stop_app_confirm, 
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int i) {
                                    if (groupPosition == groups.indexOf(userApps)) {
                                        // Removes by the position captured at tap time.
                                        userApps.remove(childPosition);
                                        if (userApps.size() == 0) {
                                            groups.remove(userApps);
                                        }
                                    } else {
                                        systemApps.remove(childPosition);
                                        if (systemApps.size() == 0) {
                                            groups.remove(systemApps);
                                        }
                                    }
                                    // 更新list
                                    adapter.notifyDataSetChanged();
                                    // 更新顶部提示信息
                                    int total = userApps.size();
                                    total = systemApps.size() + total;
                                    // For example, a total of 300 MB with a 40 MB app leaves 260
                                    // MB.
                                    totalMemory = totalMemory - a_.getMemorySize();
                                    updateSummary(total, totalMemory);
                                    if (total == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        // With the list now empty, this stores the current time.
                                        // For the next 15 seconds the scan in onResume is skipped
                                        // and an empty list is shown.
                                        CommonUtils.setLastScanTime(TaskManagerActivity.this, 
                                            System.currentTimeMillis(), 
                                            2);
                                    }
                                    // 关闭进程
                                    activityService.forceStop(a_.getPackageName());
                                }
                            })
                    .setNegativeButton(R.string.task_manager_stop_app_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int i) {
                                }
                            }).show();
            // Returning false leaves the click unconsumed by this listener.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window features are fixed once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.task_manager_activity);

        // 设置顶部返回
        findViewById(R.id.header_back_button).setOnClickListener(this);
        // 设置顶部标题
        ((TextView) findViewById(R.id.header_title))
                .setText(R.string.performance_task_name);
        summaryText = (TextView) findViewById(R.id.summary_label);
        loadingView = (LinearLayout) findViewById(R.id.loading_view);
        emptyView = (LinearLayout) findViewById(R.id.lock_features_empty_layout);
        appListView = (ExpandableListView) findViewById(R.id.task_list_view);
        // 建立按钮行监听
        findViewById(R.id.task_manager_button).setOnClickListener(this);
        selectAllBox = (CheckBoxForListView) findViewById(R.id.select_checkbox);
        // The select-all box starts ticked on each creation.
        selectAllBox.setChecked(true);
        selectAllBox.setOnClickListener(this);

        appManager = new RunningAppManager(this);
        // The manager is fetched by its service name and cast, so this cast relies on what the
        // platform registers under that name.
        activityService = (GaldevioActivityManager) this
                .getSystemService("galdevio_activity");

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.trackResume(this);
        // Runs on every resume, so returning to the screen always reloads the list from scratch.
        loadingView.setVisibility(View.VISIBLE);

        // Fresh empty lists give the new adapter non-null data to read until the worker's message
        // arrives.
        userApps = new ArrayList<RunningAppItem>();
        systemApps = new ArrayList<RunningAppItem>();
        groups = new ArrayList<ArrayList<RunningAppItem>>();
        totalMemory = 0;

        adapter = new AppListAdapter(TaskManagerActivity.this);
        appListView.setGroupIndicator(null);
        appListView.setAdapter(adapter);
        appListView.setOnChildClickListener(childClickListener);
        new Thread() {
            public void run() {
                Log.i("TaskManagerActivity", System.currentTimeMillis()
                        + "initData start");
                List<RunningAppItem> appsItems = null;
                // no scan if the last cleanup was within the past 15 seconds
                long timeinterval = System.currentTimeMillis()
                        - CommonUtils
                                .getLastScanTime(TaskManagerActivity.this);
                // The scan is skipped only when the last recorded time is between 0 and 15000 ms
                // ago. For example, 10 s ago gives 10000 and skips the scan. A recorded time in
                // the future gives a negative interval, so the scan runs.
                if (timeinterval <= 1000 * 15 && timeinterval > 0) {
                    appsItems = new ArrayList<RunningAppItem>();
                } else {
                    appsItems = appManager.getRunningAppItems();
                }
                ArrayList<RunningAppItem> userApps_ = new ArrayList<RunningAppItem>();
                for (RunningAppItem info : appsItems) {
                    // Only isSystem values 0 and 1 are sorted into a list. An item with any other
                    // value appears in neither list but is still added to the memory sum below.
                    if (info.isSystem() == 0) {
                        userApps_.add(info);
                    }
                }
                // The worker builds fresh lists instead of filling the lists the adapter may be
                // reading. Message 1 carries them to the thread that created updateHandler, which
                // swaps the fields in and tells the adapter.
                ArrayList<RunningAppItem> systemApps_ = new ArrayList<RunningAppItem>();

                for (RunningAppItem info : appsItems) {
                    if (info.isSystem() == 1) {
                        systemApps_.add(info);
                    }
                }

                // An empty list is left out of groups, so a missing user group moves the system
                // group to position 0.
                ArrayList<ArrayList<RunningAppItem>> groups_ = new ArrayList<ArrayList<RunningAppItem>>();
                if (userApps_.size() != 0) {
                    groups_.add(userApps_);
                }
                if (systemApps_.size() != 0) {
                    groups_.add(systemApps_);
                }

                int sum = 0;
                // The sum is taken over all scanned items, not just the two lists.
                for (RunningAppItem app : appsItems) {
                    sum = sum + app.getMemorySize();
                }
                // Written from the worker thread; the handler reads it when message 1 arrives.
                totalMemory = sum;

                Log.i("TaskManagerActivity", System.currentTimeMillis()
                        + "initData end");
                // Hands the new lists to the handler's thread instead of assigning the fields
                // here.
                Message msg = updateHandler.obtainMessage(1, new Object[] {userApps_, systemApps_, groups_});
                updateHandler.sendMessage(msg);
            }
        } .start();

    }

    /**
     * updates the summary line with the app count and their total memory
     */
    private void updateSummary(int count, int galdevioMemoryInfo) {
        // formatFileSize treats the int as a byte count and renders it in human-readable units.
        summaryText.setText(getString(R.string.task_manager_progress_info,
                count,
                Formatter.formatFileSize(TaskManagerActivity.this,
                        galdevioMemoryInfo)));
    }
    

    @Override
    public void onClick(View v) {
        // Handles the back button, the stop-selected button and the select-all box.
        final int id = v.getId();
        if (id == R.id.header_back_button) {
            finish();
        } else if (id == R.id.task_manager_button) {
            // Matches are collected first and removed afterwards, so the index loops run over
            // lists that are not changing under them.
            ArrayList<RunningAppItem> userRemoves = new ArrayList<RunningAppItem>();
            ArrayList<RunningAppItem> systemRemoves = new ArrayList<RunningAppItem>();
            for (int index = 0; index < userApps.size(); index++) {
                if (userApps.get(index).isSelected()) {
                    // Each selected package is force-stopped and its size subtracted before
                    // removal.
                    activityService
                            .forceStop(userApps.get(index).getPackageName());
                    totalMemory = totalMemory
                            - userApps.get(index).getMemorySize();
                    userRemoves.add(userApps.get(index));

                }
            }
            for (int index = 0; index < systemApps.size(); index++) {
                if (systemApps.get(index).isSelected()) {
                    activityService.forceStop(systemApps.get(index)
                            .getPackageName());
                    totalMemory = totalMemory
                           - systemApps.get(index).getMemorySize();
                    systemRemoves.add(systemApps.get(index));
                }
            }
            // removeAll matches items with equals.
            userApps.removeAll(userRemoves);
            systemApps.removeAll(systemRemoves);
            // An emptied list leaves groups so the adapter stops showing its header.
            if (userApps.size() == 0) {
                groups.remove(userApps);
            }
            if (systemApps.size() == 0) {
                groups.remove(systemApps);
            }
            adapter.notifyDataSetChanged();
            // An empty group list means nothing is left. The stored time makes the next resume
            // within 15 seconds skip the scan.
            if (groups.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                CommonUtils.setLastScanTime(TaskManagerActivity.this, 
                    System.currentTimeMillis(), 
                    2);
            }
            int total = userApps.size();
            total = systemApps.size() + total;
            updateSummary(total, totalMemory);

        } else if (id == R.id.select_checkbox) {
            // The box's current state decides the new state for the box and for every item in both
            // lists. A ticked box clears everything and an unticked one selects everything.
            if (selectAllBox.isChecked()) {
                selectAllBox.setChecked(false);
                setAllChecked(userApps, false);
                setAllChecked(systemApps, false);
            } else {
                selectAllBox.setChecked(true);
                setAllChecked(userApps, true);
                setAllChecked(systemApps, true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only writes items whose flag differs from the target.
     */
    private static void setAllChecked(ArrayList<RunningAppItem> appsItems,
            boolean checked) {
        for (RunningAppItem info : appsItems) {
            if (info.isSelected() != checked) {
                info.setSelected(checked);
            }
        }
    }

    /**
     * Returns true only if no item in either list is unselected, so two empty lists also count as
     * all checked.
     */
    private static boolean isAllChecked(ArrayList<RunningAppItem> userApps,
            ArrayList<RunningAppItem> systemApps) {
        for (RunningAppItem info : userApps) {
            if (!info.isSelected()) {
                return false;
            }
        }
        for (RunningAppItem info : systemApps) {
            if (!info.isSelected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPause() {

        // Tracking is recorded before the platform pause runs.
        ActivityTracker.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops any scan still running when the screen goes away. The list fields are then set to
        // null.
        appManager.stopScan();
        if (groups != null) {
            groups = null;
        }
        if (userApps != null) {
            userApps = null;
        }
        if (systemApps != null) {
            systemApps = null;
        }
        super.onDestroy();
    }
    

}
