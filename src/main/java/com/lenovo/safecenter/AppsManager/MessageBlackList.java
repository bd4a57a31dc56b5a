/*
 * Shows the apps that relate to one permission type and lets the user set each app's state to
 * none, ignore or block, one at a time or all at once through a popup menu. onCreate builds the
 * screen and starts a worker thread that loads the app list through AppSafeFacade. On the UI
 * thread, setupAdapter then attaches an expandable adapter on rooted devices or a plain one
 * otherwise. The list, its size and the count of blocked entries are shared by the child-row
 * clicks, the popup actions and the handler, which rebuilds the summary line and shows toasts.
 * onPause broadcasts a refresh action when the screen is left.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.adapter.AppListAdapter2;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.dialog.ItemPopupWindow;
import com.lenovo.safecenter.util.AppItem;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import galdevio.app.GaldevioContext;
import com.lenovo.safecenter.R;

public class MessageBlackList extends Activity {
    /**
     * Set to this activity in onCreate; used for toasts, for AppUtils.init and by the tracker call
     * on restore.
     */
    private Context context;
    /**
     * Filled on the loader thread by loadAppInfos, then read by position by the adapters; each
     * item's size field holds its state, which getGroupView draws as 0 none, 1 block and 2 ignore.
     */
    List<AppItem> appInfos;
    AppSafeFacade appManager;
    private PackageManager packageManager;
    AppListAdapter expandAdapter;
    /**
     * Read from the launching intent; only "sendmessage", "3g", "wifi" and "bluetooth" get a title
     * and summary text, and any other value leaves both unset.
     */
    String permType;
    private TextView emptyText;
    TextView loadingText;
    /**
     * totalCount is the list size, and selectedCount is the number of items whose size is 1; for
     * example 10 apps with 3 of them at state 1 give 10 and 3.
     */
    int totalCount;
    int selectedCount;
    TextView titleView;
    TextView summaryView;
    ListView listView;
    TextView tipView;
    ExpandableListView expandableList;
    boolean useExpandList;
    ProgressBar progressBar;
    ImageView editButton;
    PopupWindow popupWindow;
    /**
     * Flipped by togglePopup and reset to false by the popup's dismiss listener, so it follows the
     * popup's real visibility.
     */
    boolean popupShowing = false;
    /**
     * Popup menu entries, filled once when the popup is first built; their positions match the
     * cases in popupItemClickListener.
     */
    ArrayList<AppItem> extraItems = new ArrayList<AppItem>();
    /**
     * Cleared by each popup action and tested only by the all-none action to decide whether to ask
     * for confirmation.
     */
    boolean needsRefresh;
    /**
     * Created as a field, so it runs on the thread that builds the activity, which lets it touch
     * views. The what codes are: 0 refreshes the summary and toasts when arg1 is 1; 1 swaps the
     * loading text for the empty text; 2 follows loading; 3 follows all-ignore; 4 follows
     * restore-defaults.
     */
    Handler handler = new Handler() {
        public final void handleMessage(Message message) {
            // Stays empty when permType matches none of the four types, so the summary is then
            // cleared.
            String str = "";
            switch (message.what) {
                case 0:
                    // summaryFormat receives the total, the type label and the blocked count, in
                    // that order; only the label differs between the four branches.
                    if (permType.equals("sendmessage")) {
                        str = String.format(getString(R.string.summaryFormat),
                                totalCount,
                                getString(R.string.sendMessageLabel),
                                selectedCount);
                    } else {
                        if (permType.equals("3g")) {
                            str = String.format(getString(R.string.summaryFormat),
                                    totalCount,
                                    getString(R.string.mobileDataLabel),
                                    selectedCount);
                        } else {
                            if (permType.equals("wifi")) {
                                str = String.format(getString(R.string.summaryFormat),
                                        totalCount,
                                        getString(R.string.wifiLabel),
                                        selectedCount);
                            } else {
                                if (permType.equals("bluetooth")) {
                                    str = String.format(getString(R.string.summaryFormat),
                                            totalCount,
                                            getString(R.string.bluetoothLabel),
                                            selectedCount);
                                }
                            }
                        }
                    }
                    summaryView.setText(str);
                    // Only the all-none and all-block popup actions set arg1 to 1. Child-row
                    // clicks use obtainMessage(0), which leaves arg1 at 0, so they update the
                    // summary without a toast.
                    if (message.arg1 == 1) {
                        // The toast depends on the counts: 0 blocked gives noneBlockedToast, all
                        // blocked gives allBlockedToast, and a mix such as 2 of 5 gives none. With
                        // an empty list both counts are 0, and the first branch wins.
                        if (selectedCount == 0) {
                            ToastUtils.showToast(context, getString(R.string.noneBlockedToast));
                            return;
                        } else {
                            if (selectedCount == totalCount) {
                                ToastUtils.showToast(context, getString(R.string.allBlockedToast));
                                return;
                            } else {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                case 1:
                    // 8 is View.GONE and 0 is View.VISIBLE, so the loading label is replaced by
                    // the empty-list label.
                    loadingText.setVisibility(8);
                    emptyText.setVisibility(0);
                    return;
                // Posted by onLoaded once the adapter is attached, so the first summary and the
                // blocked-count toast reflect the freshly loaded counts.
                case 2:
                    if (permType.equals("sendmessage")) {
                        str = String.format(getString(R.string.summaryFormat),
                                totalCount,
                                getString(R.string.sendMessageLabel),
                                selectedCount);
                    } else {
                        if (permType.equals("3g")) {
                            str = String.format(getString(R.string.summaryFormat),
                                    totalCount,
                                    getString(R.string.mobileDataLabel),
                                    selectedCount);
                        } else {
                            if (permType.equals("wifi")) {
                                str = String.format(getString(R.string.summaryFormat),
                                        totalCount,
                                        getString(R.string.wifiLabel),
                                        selectedCount);
                            } else {
                                if (permType.equals("bluetooth")) {
                                    str = String.format(getString(R.string.summaryFormat),
                                            totalCount,
                                            getString(R.string.bluetoothLabel),
                                            selectedCount);
                                }
                            }
                        }
                    }
                    summaryView.setText(str);
                    // The toast text comes from blockedCountFormat, filled with the blocked count
                    // and the type label; it stays empty for an unknown type.
                    String str2 = "";
                    if (permType.equals("sendmessage")) {
                        str2 = String.format(getString(R.string.blockedCountFormat),
                                selectedCount,
                                getString(R.string.sendMessageLabel));
                    } else {
                        if (permType.equals("3g")) {
                            str2 = String.format(getString(R.string.blockedCountFormat),
                                    selectedCount,
                                    getString(R.string.mobileDataLabel));
                        } else {
                            if (permType.equals("wifi")) {
                                str2 = String.format(getString(R.string.blockedCountFormat),
                                        selectedCount,
                                        getString(R.string.wifiLabel));
                            } else {
                                if (permType.equals("bluetooth")) {
                                    str2 = String.format(getString(R.string.blockedCountFormat),
                                            selectedCount,
                                            getString(R.string.bluetoothLabel));
                                }
                            }
                        }
                    }
                    ToastUtils.showToast(context, str2);
                    return;
                // Sent after all-ignore; the caller has already set selectedCount to 0, so the
                // summary shows no blocked apps.
                case 3:
                    if (permType.equals("sendmessage")) {
                        str = String.format(getString(R.string.summaryFormat),
                                totalCount,
                                getString(R.string.sendMessageLabel),
                                selectedCount);
                    } else {
                        if (permType.equals("3g")) {
                            str = String.format(getString(R.string.summaryFormat),
                                    totalCount,
                                    getString(R.string.mobileDataLabel),
                                    selectedCount);
                        } else {
                            if (permType.equals("wifi")) {
                                str = String.format(getString(R.string.summaryFormat),
                                        totalCount,
                                        getString(R.string.wifiLabel),
                                        selectedCount);
                            } else {
                                if (permType.equals("bluetooth")) {
                                    str = String.format(getString(R.string.summaryFormat),
                                            totalCount,
                                            getString(R.string.bluetoothLabel),
                                            selectedCount);
                                }
                            }
                        }
                    }
                    summaryView.setText(str);
                    ToastUtils.showToast(context, getString(R.string.allIgnoredToast));
                    return;
                // Sent after restore-defaults, once the caller has recounted selectedCount from
                // the restored states.
                case 4:
                    if (permType.equals("sendmessage")) {
                        str = String.format(getString(R.string.summaryFormat),
                                totalCount,
                                getString(R.string.sendMessageLabel),
                                selectedCount);
                    } else {
                        if (permType.equals("3g")) {
                            str = String.format(getString(R.string.summaryFormat),
                                    totalCount,
                                    getString(R.string.mobileDataLabel),
                                    selectedCount);
                        } else {
                            if (permType.equals("wifi")) {
                                str = String.format(getString(R.string.summaryFormat),
                                        totalCount,
                                        getString(R.string.wifiLabel),
                                        selectedCount);
                            } else {
                                if (permType.equals("bluetooth")) {
                                    str = String.format(getString(R.string.summaryFormat),
                                            totalCount,
                                            getString(R.string.bluetoothLabel),
                                            selectedCount);
                                }
                            }
                        }
                    }
                    summaryView.setText(str);
                    ToastUtils.showToast(context, getString(R.string.defaultsRestoredToast));
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a permType string extra, because it is read here with no
        // fallback and compared by equals throughout the class.
        permType = getIntent().getExtras().getString("permType");
        setContentView(R.layout.messageBlackList);
        context = this;
        // This cast requires the application object to be a GaldevioContext; its isRooted result
        // picks the list mode for the life of the activity.
        GaldevioContext galdevioContext = (GaldevioContext) context.getApplicationContext();
        // Rooted devices get the expandable list with a per-app none, ignore or block choice.
        // Other devices get the plain list backed by AppListAdapter2.
        useExpandList = galdevioContext.isRooted();
        titleView = (TextView) findViewById(R.id.titleText);
        // Only sendmessage has its own title string, while the other three reuse the label that
        // the summary uses.
        if (permType.equals("sendmessage")) {
            titleView.setText(R.string.sendMessageTitle);
        } else {
            if (permType.equals("3g")) {
                titleView.setText(R.string.mobileDataLabel);
            } else {
                if (permType.equals("wifi")) {
                    titleView.setText(R.string.wifiLabel);
                } else {
                    if (permType.equals("bluetooth")) {
                        titleView.setText(R.string.bluetoothLabel);
                    }
                }
            }
        }
        editButton = (ImageView) findViewById(R.id.menuButton);
        // The menu button is shown but stays disabled until onLoaded runs, so the popup's bulk
        // actions cannot run before appInfos exists.
        editButton.setVisibility(0);
        editButton.setEnabled(false);
        editButton.setBackgroundResource(R.drawable.menuButtonNormal);
        editButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                togglePopup();
            }
        });
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                finish();
            }
        });
        summaryView = (TextView) findViewById(R.id.summaryText);
        // Exactly one of the two list layouts is made visible, and only the matching list field is
        // assigned; the other stays null.
        if (useExpandList) {
            findViewById(R.id.expandListLayout).setVisibility(0);
            // expandableList and expandAdapter exist only in this mode. The child rows rely on
            // them, and the popup actions refresh them here and the plain list otherwise.
            expandableList = (ExpandableListView) findViewById(R.id.expandList);
            expandableList.setGroupIndicator(null);
        } else {
            findViewById(R.id.simpleListLayout).setVisibility(0);
            listView = (ListView) findViewById(R.id.simpleList);
        }
        if (useExpandList) {
            // Keeps at most one app's choice row open. Opening the last group sets transcript mode
            // 2 (always scroll), so its child row scrolls into view at the bottom; any other group
            // uses mode 1 (normal).
            expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                public final void onGroupExpand(int groupPosition) {
                    if (groupPosition == appInfos.size() - 1) {
                        expandableList.setTranscriptMode(2);
                    } else {
                        expandableList.setTranscriptMode(1);
                    }
                    int i = 0;
                    // Collapses every group except the one just opened; the loop bound comes from
                    // the adapter, so it follows the current list size.
                    while (i < expandAdapter.getGroupCount()) {
                        if (groupPosition != i) {
                            expandableList.collapseGroup(i);
                        }
                        i++;
                    }
                }
            });
        } else {
            // In plain-list mode, a row tap only posts code 1, which toggles the loading and empty
            // labels.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public final void onItemClick(AdapterView<?> adapterView, View view, int item_position, long l) {
                    handler.sendMessage(handler.obtainMessage(1));
                }
            });
        }
        tipView = (TextView) findViewById(R.id.tipText);
        progressBar = (ProgressBar) findViewById(R.id.loadingProgress);
        loadingText = (TextView) findViewById(R.id.loadingText);
        emptyText = (TextView) findViewById(R.id.emptyText);
        packageManager = getPackageManager();
        appManager = AppSafeFacade.getInstance(this);
        // The progress bar stays visible until onLoaded hides it after the adapter is attached.
        progressBar.setVisibility(View.VISIBLE);
        // Runs on the UI thread after loading finishes. It attaches the adapter first, so the list
        // and summary never show before appInfos is filled. It then enables the menu and posts
        // code 2.
        final Runnable onLoaded = new Runnable() {
            public final void run() {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
                editButton.setEnabled(true);
                handler.sendMessage(handler.obtainMessage(2));
            }
        };
        // The app query runs off the UI thread, and runOnUiThread hands control back because only
        // that thread may change views.
        Thread loader = new Thread() {
            public final void run() {
                loadAppInfos();
                runOnUiThread(onLoaded);
            }
        };
        loader.start();
    }

    /**
     * Must run only after loadAppInfos: AppListAdapter reads appInfos on every call, and
     * AppListAdapter2 is handed the list itself.
     */
    void setupAdapter() {
        if (useExpandList) {
            expandAdapter = new AppListAdapter(this);
            expandableList.setAdapter(expandAdapter);
        } else {
            AppListAdapter2 listAdapter = new AppListAdapter2(this, appInfos);
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Redraws the list after a popup action changed every app's state. The expandable list first
     * has every group closed: expandGroup returns true only when it changed a group's state, and
     * each expansion fires the listener that collapses every other group. Together they close any
     * open choice row before the list redraws with the new states.
     */
    void redrawAfterBulkChange() {
        if (useExpandList) {
            for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
                if (expandableList.expandGroup(i)) {
                    expandableList.collapseGroup(i);
                }
            }
            expandableList.setTranscriptMode(1);
            expandableList.invalidateViews();
        } else {
            listView.invalidateViews();
        }
    }

    void loadAppInfos() {
        // The mode flag is passed along, so the facade knows which list style the data is for.
        appInfos = appManager.getApps(permType, useExpandList);
        totalCount = appInfos.size();
        // Counts the entries at state 1 by adding to selectedCount, which starts at 0 on a new
        // activity.
        for (int i = 0; i < totalCount; i++) {
            if (appInfos.get(i).size == 1) {
                selectedCount++;
            }
        }
    }

    @Override
    protected void onResume() {
        // Reports the resume to ActivityTracker before the framework's own onResume runs.
        ActivityTracker.trackResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In expandable mode, per-app choices may have changed, so startSafeService is called. The
        // refreshAppsManager action is broadcast in both modes each time the screen pauses.
        if (useExpandList)
            appManager.startSafeService();
        sendBroadcast(new Intent("com.lenovo.safecenter.refreshAppsManager"));
        ActivityTracker.trackPause(this);
    }

    /**
     * Opening swaps the button image, builds the popup on first use, sets the dismiss listener and
     * shows the popup under the menu button. Closing only dismisses it, and the listener then
     * restores the button image.
     */
    public final void togglePopup() {
        popupShowing = !popupShowing;
        if (popupShowing) {
            editButton.setBackgroundResource(R.drawable.menuButtonOpened);
            if (popupWindow == null) {
                ItemPopupWindow window = new ItemPopupWindow(this);
                // sendmessage gets four entries, including restore-defaults, while other types get
                // three. The popup position maps straight to the listener's cases, so case 3 is
                // reachable only for sendmessage.
                if (permType.equals("sendmessage")) {
                    AppItem info = new AppItem();
                    info.appName = getString(R.string.menuAllNone);
                    // versionCode is used here to carry the drawable resource id shown as the menu
                    // entry's icon.
                    info.versionCode = R.drawable.stateNoneIcon;
                    extraItems.add(info);
                    info = new AppItem();
                    info.appName = getString(R.string.menuAllIgnore);
                    info.versionCode = R.drawable.stateIgnoreIcon;
                    extraItems.add(info);
                    info = new AppItem();
                    info.appName = getString(R.string.menuAllBlock);
                    info.versionCode = R.drawable.stateBlockIcon;
                    extraItems.add(info);
                    info = new AppItem();
                    info.appName = getString(R.string.menuRestoreDefault);
                    info.versionCode = R.drawable.restoreDefaultIcon;
                    extraItems.add(info);
                } else {
                    AppItem info2 = new AppItem();
                    info2.appName = getString(R.string.menuAllNone);
                    info2.versionCode = R.drawable.stateNoneIcon;
                    extraItems.add(info2);
                    info2 = new AppItem();
                    info2.appName = getString(R.string.menuAllIgnore);
                    info2.versionCode = R.drawable.stateIgnoreIcon;
                    extraItems.add(info2);
                    info2 = new AppItem();
                    info2.appName = getString(R.string.menuAllBlock);
                    info2.versionCode = R.drawable.stateBlockIcon;
                    extraItems.add(info2);
                }
                // Built once and kept; because extraItems is filled only inside this null check,
                // later openings do not add duplicate entries.
                popupWindow = window.createPopupWindow(this, extraItems, popupItemClickListener);
            }
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public final void onDismiss() {
                    editButton.setBackgroundResource(R.drawable.menuButtonNormal);
                    popupShowing = false;
                }
            });
            // Refreshes the popup's state before it is shown again.
            popupWindow.update();
            View anchor = findViewById(R.id.menuButton);
            AppUtils.init(context);
            // The popup drops down from the menu button, shifted horizontally by the offset
            // AppUtils returns after init.
            popupWindow.showAsDropDown(anchor, AppUtils.getPopupOffsetX(), 0);
        } else if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Expandable adapter with one group per appInfos entry and a single child row offering none,
     * ignore and block. It reads the outer list live, so redraws pick up state changes made
     * elsewhere.
     */
    final class AppListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Scratch holders reused by every bind; each is valid only during the current getChildView
         * or getGroupView call.
         */
        private ChildHolder childHolder;
        private GroupHolder groupHolder;

        final class ChildHolder {
            LinearLayout noneLayout;
            LinearLayout blockLayout;
            LinearLayout ignoreLayout;
        }

        final class GroupHolder {
            ImageView iconView;
            TextView nameView;
            ImageView toggleButton;
            TextView suggestView;
            TextView stateView;

            GroupHolder() {
            }
        }

        public AppListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Returns no child object; the child row takes its data from appInfos by group position
         * instead.
         */
        public final Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        public final long getChildId(int groupPosition, int childPosition) {
            return (long) childPosition;
        }

        public final int getChildrenCount(int groupPosition) {
            return 1;
        }

        /**
         * Listeners are attached again on every bind, not only on inflate. A recycled row would
         * otherwise keep handlers bound to another group's AppItem and position.
         */
        public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final AppItem aInfo = (AppItem) MessageBlackList.this.appInfos.get(groupPosition);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.permissionChildItem, null);
                childHolder = new ChildHolder();
                childHolder.noneLayout = (LinearLayout) convertView.findViewById(R.id.noneLayout);
                childHolder.ignoreLayout = (LinearLayout) convertView.findViewById(R.id.ignoreLayout);
                childHolder.blockLayout = (LinearLayout) convertView.findViewById(R.id.blockLayout);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildHolder) convertView.getTag();
            }
            childHolder.noneLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // The count drops only when leaving the block state. For example, with 3
                    // blocked, moving a state-1 app to none gives 2, while moving a state-2 app to
                    // none keeps 3.
                    if (aInfo.size == 1) {
                        selectedCount--;
                        handler.sendMessage(handler.obtainMessage(0));
                    }
                    aInfo.size = 0;
                    expandableList.invalidateViews();
                    expandableList.collapseGroup(groupPosition);
                    // The state is set before updateApp so the stored value is the new choice.
                    // Collapsing closes the choice row once it has been used.
                    appManager.updateApp(aInfo, permType);
                }
            });
            // Same count rule as none: only an app that was blocked lowers selectedCount before it
            // is set to 2.
            childHolder.ignoreLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    if (aInfo.size == 1) {
                        selectedCount--;
                        handler.sendMessage(handler.obtainMessage(0));
                    }
                    aInfo.size = 2;
                    expandableList.invalidateViews();
                    expandableList.collapseGroup(groupPosition);
                    appManager.updateApp(aInfo, permType);
                }
            });
            childHolder.blockLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // The count rises only when the app was not already blocked, so picking block
                    // twice leaves selectedCount unchanged.
                    if (aInfo.size != 1) {
                        selectedCount++;
                        handler.sendMessage(handler.obtainMessage(0));
                    }
                    aInfo.size = 1;
                    expandableList.invalidateViews();
                    expandableList.collapseGroup(groupPosition);
                    appManager.updateApp(aInfo, permType);
                }
            });
            return convertView;
        }

        public final Object getGroup(int groupPosition) {
            return MessageBlackList.this.appInfos.get(groupPosition);
        }

        public final int getGroupCount() {
            return MessageBlackList.this.appInfos.size();
        }

        public final long getGroupId(int groupPosition) {
            return (long) groupPosition;
        }

        /**
         * Takes the label and icon from PackageManager, and falls back to the stored appName and a
         * default icon when loading throws.
         */
        public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.permissionGroupItem, null);
                groupHolder = new GroupHolder();
                groupHolder.iconView = (ImageView) convertView.findViewById(R.id.appIcon);
                groupHolder.nameView = (TextView) convertView.findViewById(R.id.appName);
                groupHolder.suggestView = (TextView) convertView.findViewById(R.id.suggestText);
                groupHolder.toggleButton = (ImageView) convertView.findViewById(R.id.stateButton);
                groupHolder.stateView = (TextView) convertView.findViewById(R.id.stateText);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }
            AppItem app = (AppItem) MessageBlackList.this.appInfos.get(groupPosition);
            convertView.setVisibility(View.VISIBLE);
            try {
                groupHolder.nameView.setText(app.appInfo.loadLabel(packageManager).toString());
                groupHolder.iconView.setImageDrawable(app.appInfo.loadIcon(packageManager));
            } catch (Exception e) {
                e.printStackTrace();
                groupHolder.nameView.setText(app.appName);
                groupHolder.iconView.setImageResource(R.drawable.defaultAppIcon);
            }
            ImageView imageView = groupHolder.toggleButton;
            // The state button carries its AppItem as a tag, so code handling the button can reach
            // the app.
            imageView.setTag(app);
            Log.d("AppPermDebug", "name=" + app.appName + ",selected=" + app.size + ",suggest=" + app.priority);
            groupHolder.stateView.setVisibility(View.VISIBLE);
            // The state text is a prefix string followed by the item's dataDir field. A size
            // outside 0 to 2 leaves the recycled row's previous icon and text in place.
            if (app.size == 2) {
                imageView.setBackgroundResource(R.drawable.stateIgnoreIcon);
                groupHolder.stateView.setText(new StringBuilder(String.valueOf(getString(R.string.stateIgnorePrefix))).append(app.dataDir).toString());
            } else if (app.size == 1) {
                imageView.setBackgroundResource(R.drawable.stateBlockIcon);
                groupHolder.stateView.setText(new StringBuilder(String.valueOf(getString(R.string.stateBlockPrefix))).append(app.dataDir).toString());
            } else if (app.size == 0) {
                imageView.setBackgroundResource(R.drawable.stateNoneIcon);
                groupHolder.stateView.setText(new StringBuilder(String.valueOf(getString(R.string.stateNonePrefix))).append(app.dataDir).toString());
            }
            // The suggestion is hidden when the current state already equals priority, and shown
            // for priority 0 or 1 otherwise. For example, size 1 with priority 0 shows suggestNone
            // in its color, while priority 2 or -1 hides it.
            if (app.size == app.priority) {
                groupHolder.suggestView.setVisibility(View.INVISIBLE);
            } else if (app.priority == 0) {
                groupHolder.suggestView.setVisibility(View.VISIBLE);
                groupHolder.suggestView.setTextColor(context.getResources().getColor(R.color.suggestNoneColor));
                groupHolder.suggestView.setText(R.string.suggestNone);
            } else if (app.priority == 1) {
                groupHolder.suggestView.setVisibility(View.VISIBLE);
                groupHolder.suggestView.setTextColor(context.getResources().getColor(R.color.suggestBlockColor));
                groupHolder.suggestView.setText(R.string.suggestBlock);
            } else if (app.priority == 2 || app.priority == -1) {
                groupHolder.suggestView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Ids are positions, which change when the list changes, so they are reported as not
         * stable.
         */
        public final boolean hasStableIds() {
            return false;
        }

        /**
         * The child row is not selectable as a whole; it reacts only through its three layout
         * click listeners.
         */
        public final boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Handles popup positions 0 all-none, 1 all-ignore, 2 all-block and 3 restore-defaults. Each
     * action updates selectedCount, redraws, posts a handler code and then dismisses the popup.
     */
    AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Message message;
            int i = 0;
            switch (position) {
                case 0:
                    // Asks for confirmation unless nothing is blocked and needsRefresh is set. In
                    // that case it only posts code 0 with arg1 1, which shows noneBlockedToast.
                    if (MessageBlackList.this.selectedCount != 0 || !needsRefresh) {
                        new CustomDialog.DialogBuilder(MessageBlackList.this).setTitle(R.string.allNoneDialogTitle).setMessage(R.string.allNoneDialogMessage).setPositiveButtonColored(false).setNegativeButtonColored(true).setPositiveButton(R.string.dialogConfirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    MessageBlackList.this.needsRefresh = false;
                                    // Sets the count to 0 only after countSelected and the redraw,
                                    // then posts code 0 with arg1 1, so the summary shows 0 and
                                    // noneBlockedToast appears.
                                    MessageBlackList.this.appManager.countSelected(MessageBlackList.this.appInfos, 0);
                                    MessageBlackList.this.redrawAfterBulkChange();
                                    MessageBlackList.this.selectedCount = 0;
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.arg1 = 1;
                                    MessageBlackList.this.handler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                        break;
                    } else {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = 1;
                        MessageBlackList.this.handler.sendMessage(msg);
                        break;
                    }
                case 1:
                    try {
                        MessageBlackList.this.needsRefresh = false;
                        // All-ignore runs without confirmation; no app is left at state 1, so
                        // selectedCount becomes 0 before code 3 is posted.
                        MessageBlackList.this.appManager.countSelected(MessageBlackList.this.appInfos, 2);
                        MessageBlackList.this.redrawAfterBulkChange();
                        MessageBlackList.this.selectedCount = 0;
                        message = new Message();
                        message.what = 3;
                        MessageBlackList.this.handler.sendMessage(message);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case 2:
                    try {
                        // Skips the bulk change when everything is already blocked, but still
                        // posts the message. For example, 5 of 5 only toasts allBlockedToast,
                        // while 3 of 5 calls countSelected with 1 and sets the count to 5.
                        if (MessageBlackList.this.selectedCount != MessageBlackList.this.totalCount) {
                            MessageBlackList.this.needsRefresh = false;
                            MessageBlackList.this.appManager.countSelected(MessageBlackList.this.appInfos, 1);
                            MessageBlackList.this.redrawAfterBulkChange();
                            MessageBlackList.this.selectedCount = MessageBlackList.this.totalCount;
                        }
                        message = new Message();
                        message.what = 0;
                        message.arg1 = 1;
                        MessageBlackList.this.handler.sendMessage(message);
                        break;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        break;
                    }
                case 3:
                    MessageBlackList.this.needsRefresh = false;
                    // selectedCount is zeroed before countForbidden and recounted from the list
                    // afterwards, because the restored states are per app and only readable from
                    // appInfos.
                    MessageBlackList.this.selectedCount = 0;
                    MessageBlackList.this.appManager.countForbidden(MessageBlackList.this.appInfos);
                    MessageBlackList.this.redrawAfterBulkChange();
                    while (i < MessageBlackList.this.totalCount) {
                        if (((AppItem) MessageBlackList.this.appInfos.get(i)).size == 1) {
                            MessageBlackList.this.selectedCount++;
                        }
                        i++;
                    }
                    // Code 4 is posted only after the recount, so the summary shows the restored
                    // blocked count.
                    MessageBlackList.this.handler.sendMessage(handler.obtainMessage(4));
                    ActivityTracker.trackRestoreDefaults(context);
                    break;
            }
            // Dismissing fires the dismiss listener, which resets popupShowing and the button
            // image. For all-none this happens while the confirmation dialog is still open.
            if (MessageBlackList.this.popupWindow != null) {
                MessageBlackList.this.popupWindow.dismiss();
            }
        }
    };

    /**
     * Finishes the activity it was built with, the same effect as the inline back-button listener
     * set in onCreate.
     */
    static final class BackClickListener implements View.OnClickListener {
        final MessageBlackList activity;

        BackClickListener(MessageBlackList list) {
            activity = list;
        }

        public final void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * Loads the list on its own thread, then posts code 0 to the given handler. That refreshes
     * only the summary; no adapter is attached here.
     */
    static final class AppLoadThread extends Thread {
        final MessageBlackList activity;
        final Handler handler;

        AppLoadThread(MessageBlackList list, Handler handler) {
            super();
            activity = list;
            this.handler = handler;
            return;
        }

        public final void run() {
            activity.loadAppInfos();
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
            return;
        }
    }

    /**
     * Keeps a reference to the activity, but its onClick body is empty, so a click through it
     * changes no state.
     */
    static final class DialogCancelListener implements DialogInterface.OnClickListener {
        final MessageBlackList activity;

        DialogCancelListener(MessageBlackList list) {
            super();
            activity = list;
            return;
        }

        public final void onClick(DialogInterface dialogInterface, int which) {
        }
    }
}
