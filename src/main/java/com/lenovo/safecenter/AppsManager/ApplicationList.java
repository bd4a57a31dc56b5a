/*
 * Shows the apps that use one permission type, taken from the "permType" extra, and lets the user
 * allow or deny each app. onCreate builds the views and starts a loader thread. That thread
 * fetches the app list (and, for SMS reading, the non-system SMS receivers) and then posts message
 * 2, so the handler fills the list on the main thread. Tapping a row flips that item's size flag
 * between 0 and 1 and saves it at once. The drop-down menu's bulk actions only change items in
 * memory and post message 3 to redraw. onPause saves the whole list and, when editing is allowed,
 * starts the follow-up service or settings work.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.adapter.AppListAdapter2;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.dialog.ItemPopupWindow;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.permission.AppPermissionUtil;
import com.lenovo.safecenter.util.AppInfoHelper;
import com.lenovo.safecenter.util.AppItem;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.ApkChecker;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.ToastUtils;

import galdevio.app.GaldevioContext;

import java.util.ArrayList;
import java.util.List;
import com.lenovo.safecenter.R;

/**
 * Listeners and handler messages read and write the fields below on the main thread. The loader
 * thread assigns its fields before it posts message 2, and the component threads only read values
 * captured before they start.
 */
public class ApplicationList extends Activity implements View.OnClickListener {
    Context context;
    /**
     * Value of the "permType" extra. It picks the title, the summary label and the special
     * handling for "readmessage", "location", "call_phone" and "sendmms".
     */
    String permissionType;
    AppSafeFacade appsDataManager;
    PopupWindow popupWindow;
    PackageManager packageManager;
    /**
     * Broadcast action used only to find the apps that receive incoming SMS.
     */
    String smsReceivedAction;
    /**
     * Receivers of that action in non-system apps. It stays null unless permissionType is
     * "readmessage", and the loader thread fills it before appList is assigned.
     */
    List<ComponentName> receiverComponents;
    /**
     * Package list from AppInfoHelper. During "Deny all" for location, apps in it keep their
     * current state.
     */
    List<String> whiteList;
    ImageView toggleButton;
    /**
     * Whether the drop-down menu is showing. The menu button flips it, and the popup's dismiss
     * listener resets it to false.
     */
    boolean menuOpen;
    /**
     * The three menu entries in the order Allow all, Deny all, Suggested, which matches positions
     * 0 to 2 in menuItemClickListener.
     */
    ArrayList<AppItem> menuItems;
    private TextView summaryView;
    /**
     * Apps for this permission, with each item's state kept in its size field. It is null until
     * the loader thread assigns it.
     */
    List<AppItem> appList;
    /**
     * Result of isRooted on the application context. When false, rows cannot be toggled, the menu
     * button stays disabled and the no-permission text is shown instead of the summary.
     */
    boolean isEditable;
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private TextView noPermissionView;
    private TextView permissionView;
    private AppListAdapter2 adapter;
    /**
     * Runs on the thread that created the activity. Message 0 refreshes the summary and shows
     * msg.obj as a toast, 1 shows the permission hint, 2 finishes the first load and 3 redraws
     * after items change.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The summary_format arguments are the app count, the permission label and the
                    // denied count. For example, 5 apps with 2 at size 1 under "camera" are
                    // formatted as (5, camera label, 2). Types without a branch here, such as
                    // "calendar" or "history", leave the template empty.
                    String template = "";
                    if (isEditable) {
                        if(permissionType.equals("rcontact")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_contacts), countDenied());
                        }else if(permissionType.equals("rcall_logs")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_call_logs), countDenied());
                        }else if(permissionType.equals("readmessage")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_messages), countDenied());
                        }else if(permissionType.equals("readmms")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_mms), countDenied());
                        }else if(permissionType.equals("location")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.location), countDenied());
                        }else if(permissionType.equals("record")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.record), countDenied());
                        }else if(permissionType.equals("camera")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.camera), countDenied());
                        }else if(permissionType.equals("call_phone")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.call_phone), countDenied());
                        }else if(permissionType.equals("sendmms")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.send_mms), countDenied());
                        }else if(permissionType.equals("wcontact")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.write_contacts), countDenied());
                        }else if(permissionType.equals("wcall_logs")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.write_call_logs), countDenied());
                        }else if(permissionType.equals("writemessage")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.write_messages), countDenied());
                        }
                        summaryView.setVisibility(View.VISIBLE);
                        summaryView.setText(template);
                    } else {
                        // Without edit rights no counts are shown; the no-permission text appears
                        // instead.
                        noPermissionView.setVisibility(View.VISIBLE);
                    }
                    // msg.obj must be the toast text; each sender of message 0 in this class sets
                    // it to a string resource.
                    ToastUtils.showToast(context, (String) msg.obj);
                    break;
                }
                // Sent when a row is tapped without edit rights; it swaps the no-permission text
                // for the hint text.
                case 1:
                    noPermissionView.setVisibility(View.GONE);
                    permissionView.setVisibility(View.VISIBLE);
                    break;
                // Sent by the loader thread after appList is assigned, so appList is non-null from
                // this case on.
                case 2: {
                    String template = "";
                    if (isEditable) {
                        if(permissionType.equals("rcontact")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_contacts), countDenied());
                        }else if(permissionType.equals("rcall_logs")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_call_logs), countDenied());
                        }else if(permissionType.equals("readmessage")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_messages), countDenied());
                        }else if(permissionType.equals("readmms")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_mms), countDenied());
                        }else if(permissionType.equals("location")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.location), countDenied());
                        }else if(permissionType.equals("record")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.record), countDenied());
                        }else if(permissionType.equals("camera")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.camera), countDenied());
                        }else if(permissionType.equals("call_phone")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.call_phone), countDenied());
                        }else if(permissionType.equals("sendmms")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.send_mms), countDenied());
                        }else if(permissionType.equals("wcontact")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.write_contacts), countDenied());
                        }else if(permissionType.equals("wcall_logs")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.write_call_logs), countDenied());
                        }else if(permissionType.equals("writemessage")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.write_messages), countDenied());
                        }
                        summaryView.setVisibility(View.VISIBLE);
                        summaryView.setText(template);
                    } else {
                        noPermissionView.setVisibility(View.VISIBLE);
                    }
                    // Loading is done, so the spinner is hidden whatever the result.
                    progressBar.setVisibility(View.GONE);
                    // An empty list shows the empty text, sets no adapter and leaves the menu
                    // button disabled, so the menu cannot be opened on an empty list.
                    if (appList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        if (isEditable) {
                            toggleButton.setEnabled(true);
                        }
                        // The adapter wraps appList itself, so later changes to its items show up
                        // when message 3 calls notifyDataSetChanged.
                        adapter = new AppListAdapter2(context, appList);
                        listView.setAdapter(adapter);
                    }
                    break;
                }
                // Sent after item states change. It recomputes the summary the same way as message
                // 0 and redraws the rows from the same appList without building a new adapter.
                case 3: {
                    String template = "";
                    if (isEditable) {
                        if(permissionType.equals("rcontact")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_contacts), countDenied());
                        }else if(permissionType.equals("rcall_logs")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_call_logs), countDenied());
                        }else if(permissionType.equals("readmessage")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_messages), countDenied());
                        }else if(permissionType.equals("readmms")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.read_mms), countDenied());
                        }else if(permissionType.equals("location")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.location), countDenied());
                        }else if(permissionType.equals("record")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.record), countDenied());
                        }else if(permissionType.equals("camera")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.camera), countDenied());
                        }else if(permissionType.equals("call_phone")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.call_phone), countDenied());
                        }else if(permissionType.equals("sendmms")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.send_mms), countDenied());
                        }else if(permissionType.equals("wcontact")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.write_contacts), countDenied());
                        }else if(permissionType.equals("wcall_logs")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.write_call_logs), countDenied());
                        }else if(permissionType.equals("writemessage")){
                            template = String.format(
                                    getString(R.string.summary_format),
                                    appList.size(), getString(R.string.write_messages), countDenied());
                        }
                        summaryView.setVisibility(View.VISIBLE);
                        summaryView.setText(template);
                    } else {
                        noPermissionView.setVisibility(View.VISIBLE);
                    }
                    emptyView.setVisibility(View.GONE);

                    adapter.notifyDataSetChanged();
                    break;
                }

                default:
                    break;
            }

        }
    };
    /**
     * Handles the three drop-down entries by position: 0 allows all, 1 denies all, and 2 applies
     * the suggested settings and then opens a system settings screen.
     */
    AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view,
                                      int position, long id) {
            // Bulk actions in this menu only change the in-memory items and never call
            // updateApp. onPause stores appList through saveApps.
            if (position == 0) {
                // Allow all
                if (countDenied() == 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = getString(R.string.all_allowed);
                    handler.sendMessage(msg);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    return;
                } else {
                    // Otherwise the change waits for the user's confirmation. The popup is
                    // dismissed at the end of this method while the dialog stays open.
                    new CustomDialog.DialogBuilder(context)
                            .setTitle(R.string.allow_all_dialog_title)
                            .setMessage(R.string.allow_all_dialog_message)
                            .setCancelable(false)
                            .setAutoDismiss(true)
                            .setPositiveButton(
                                    R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(
                                                DialogInterface dialog, int which) {
                                            // Setting every size to 0 makes countDenied return 0,
                                            // so the summary rebuilt by the following messages
                                            // reports no denied apps.
                                            for (final AppItem mApp : appList) {
                                                mApp.size = 0;
                                            }
                                            // Message 3 is queued before the toast message, so the
                                            // rows redraw before the toast appears.
                                            handler.sendMessage(handler
                                                    .obtainMessage(3));
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.obj = getString(R.string.all_allowed);
                                            handler.sendMessage(msg);
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }
            } else if (position == 1) {
                // Deny all
                try {
                    // For location, whitelisted packages keep their state and only the other apps
                    // not yet at 1 become denied. The message 3 after this branch does the redraw.
                    if(permissionType.equals("location")){
                        for (final AppItem mApp : appList) {
                            if(mApp.size != 1){
                                if(AppInstallChecker.isInList(
                                        whiteList,
                                        mApp.packageName)){

                                }else {
                                    mApp.size = 1;
                                }
                            }
                        }
                    }else {
                        // Skipped when every app is already denied, for example 4 of 4. Otherwise
                        // every app becomes 1 and message 3 is queued here as well as below.
                        if (countDenied() != appList.size()) {
                            for (final AppItem mApp : appList) {
                                mApp.size = 1;
                            }
                            handler.sendMessage(handler
                                    .obtainMessage(3));
                        }

                    }
                    // Queued in both branches, so the rows and summary redraw whether or not
                    // anything changed.
                    handler.sendMessage(handler
                            .obtainMessage(3));
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = getString(R.string.all_denied);
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (position == 2) {
                // Each app's suggested state comes from AppPermissionUtil by package name and
                // label. A result of 0 allows the app and any other value denies it.
                final ContentResolver cr = context
                        .getContentResolver();
                for (final AppItem mApp : appList) {
                    final int suggest = AppPermissionUtil
                            .getAppPermissionConfig(cr,
                                    mApp.packageName, mApp.label);
                    if (suggest == 0) {
                        mApp.size = 0;
                    } else {
                        mApp.size = 1;
                    }
                }
                handler.sendMessage(handler.obtainMessage(3));
                Message msg = new Message();
                msg.what = 0;
                msg.obj = getString(R.string.suggested_applied);
                handler.sendMessage(msg);

                // After the suggestions are applied, the user is sent to the call settings screen
                // for "call_phone" and to the general settings screen for every other type.
                if(permissionType.equals("call_phone")){
                    ActivityTracker.goToCallSettings(context);
                }else {
                    ActivityTracker.goToSettings(context);
                }
            }

            // Reached for positions 1 and 2, and for Allow all when the dialog was shown; it
            // closes the menu.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets the menu state and the receiver list each time the activity is created.
        smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";
        receiverComponents = null;
        menuOpen = false;
        menuItems = new ArrayList<AppItem>();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.application_list);
        context = this;
        // Decided once per creation; it controls whether row taps and menu actions can change
        // anything.
        isEditable = ((GaldevioContext) context.getApplicationContext())
                .isRooted();
        appsDataManager = AppSafeFacade.getInstance(this);

        // The launching intent must carry extras with a "permType" string, because
        // permissionType.equals is called below without a null check.
        final Bundle extras = getIntent().getExtras();
        permissionType = extras.getString("permType");
        packageManager = getPackageManager();

        final TextView title_vide = (TextView) findViewById(R.id.title_text);
        // Picks the title from the type. "calendar" and "history" only get a title here and have
        // no summary label in the handler.
        if(permissionType.equals("rcontact")){
            title_vide.setText(R.string.read_contacts);
        }else if(permissionType.equals("rcall_logs")){
            title_vide.setText(R.string.read_call_logs);
        }else if(permissionType.equals("readmessage")){
            title_vide.setText(R.string.read_messages);
        }else if(permissionType.equals("readmms")){
            title_vide.setText(R.string.read_mms);
        }else if(permissionType.equals("calendar")){
            title_vide.setText(R.string.calendar);
        }else if(permissionType.equals("history")){
            title_vide.setText(R.string.browser_history);
        }else if(permissionType.equals("location")){
            title_vide.setText(R.string.location_title);
        }else if(permissionType.equals("record")){
            title_vide.setText(R.string.record_title);
        }else if(permissionType.equals("camera")){
            title_vide.setText(R.string.camera_title);
        }else if(permissionType.equals("call_phone")){
            title_vide.setText(R.string.call_phone);
        }else if(permissionType.equals("sendmms")){
            title_vide.setText(R.string.send_mms);
        }else if(permissionType.equals("wcontact")){
            title_vide.setText(R.string.write_contacts);
        }else if(permissionType.equals("wcall_logs")){
            title_vide.setText(R.string.write_call_logs);
        }else if(permissionType.equals("writemessage")){
            title_vide.setText(R.string.write_messages);
        }


        toggleButton = (ImageView) findViewById(R.id.menu_button);
        toggleButton.setVisibility(View.VISIBLE);
        toggleButton.setBackgroundResource(R.drawable.menu_button_normal);
        // Stays disabled until message 2 finds a non-empty list with edit rights.
        toggleButton.setEnabled(false);
        toggleButton.setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(this);
        summaryView = (TextView) findViewById(R.id.summary_text);
        findViewById(R.id.list_layout).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.app_list);
        emptyView = (TextView) findViewById(R.id.empty_text);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        noPermissionView = (TextView) findViewById(R.id.no_root_text);
        permissionView = (TextView)
                findViewById(R.id.root_hint_text);

        // Without edit rights a tap only shows the hint. Otherwise it flips one app's state,
        // stores it at once through updateApp and queues message 3.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view,
                                          int position, long id) {
                if (!isEditable) {
                    handler.sendMessage(handler
                            .obtainMessage(1));

                } else {
                    final AppItem app = appList.get(position);
                    // deny is true when the app was allowed (size 0), so it becomes 1; an app at 1
                    // becomes 0.
                    final boolean deny = app.size == 0;
                    app.size = deny ? 1 : 0;
                    appsDataManager.updateApp(app,
                            permissionType);
                    // For SMS reading, the app's incoming-SMS receiver is also switched, on a
                    // separate thread.
                    if (permissionType.equals("readmessage")) {
                        // Copied into a final local so the thread can read it. Rows only exist
                        // after message 2, which the loader posts after filling
                        // receiverComponents.
                        final List<ComponentName> _1 = receiverComponents;
                        (new Thread() {
                            @Override
                            public final void run() {
                                // Finds the first receiver from the tapped app's package. Apps
                                // with no such receiver are left alone.
                                int findIndex = -1;
                                for (int i = 0; i < _1.size(); i++) {
                                    if (_1.get(i).getPackageName()
                                            .equals(app.packageName)) {
                                        findIndex = i;
                                        break;
                                    }
                                }
                                if (findIndex >= 0) {
                                    ComponentName cn = _1.get(findIndex);
                                    // Joins package and class with a slash; for example, package
                                    // a.b and class a.b.Rcv give "a.b/a.b.Rcv".
                                    String componentName = cn.getPackageName() + "/" + cn.getClassName();
                                    // Allowing enables the receiver and denying disables it, to
                                    // match the new state.
                                    if (!deny) {
                                        ApkChecker.enableComponent(context, componentName);
                                    } else {
                                        ApkChecker.disableComponent(context, componentName);
                                    }
                                }
                            }
                        }).start();

                    } else if (permissionType.equals("location")) {
                        // For location, one hard-coded package also has its DataService component
                        // enabled or disabled to match the new state.
                        if (app.packageName.equals("com.wochacha")) {
                            if (!deny) {
                                (new Thread() {
                                    @Override
                                    public final void run() {
                                        String component = "com.wochacha/.DataService";
                                        ApkChecker.enableComponent(context, component);
                                    }
                                }).start();

                            } else {
                                (new Thread() {
                                    @Override
                                    public final void run() {
                                        String component = "com.wochacha/.DataService";
                                        ApkChecker.disableComponent(context, component);
                                    }
                                }).start();
                            }
                        }
                    }
                    // Redraws the rows and summary at once; the component thread started above may
                    // still be running.
                    handler.sendMessage(handler
                            .obtainMessage(3));
                }
            }
        });
        (new Thread() {
            @Override
            public final void run() {
                whiteList = AppInfoHelper.getWhiteList();
                if (permissionType.equals("readmessage")) {
                    List<ComponentName> componentNames = new ArrayList<ComponentName>();
                    Intent intent = new Intent(smsReceivedAction);
                    List<ResolveInfo> resolveInfoList = packageManager.queryBroadcastReceivers(intent, 600);
                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
                        // Apps with the FLAG_SYSTEM bit set are left out of the receiver list.
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            ComponentName cn = new ComponentName(applicationInfo.packageName, resolveInfo.activityInfo.name);
                            componentNames.add(cn);
                        }
                    }
                    receiverComponents = componentNames;
                }
                // The list depends on both the permission type and the edit rights.
                appList = AppSafeFacade.getApps(permissionType, isEditable);
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves every in-memory state, including bulk menu changes that never went through
        // updateApp.
        appsDataManager.saveApps(appList);

        // The follow-up work runs only with edit rights, the only case in which rows and menu
        // actions can change states.
        if (isEditable) {
            // For "sendmms" the send settings are applied on a separate thread; every other type
            // calls startSafeService instead.
            if (permissionType.equals("sendmms")) {
                (new Thread() {
                    @Override
                    public final void run() {
                        ApkChecker.applySendMmsSettings(context);
                    }
                }).start();
            } else {
                AppSafeFacade.startSafeService();
            }
            // Broadcasts the refresh action so that any receiver registered for it can reload its
            // data.
            sendBroadcast(new Intent("com.lenovo.safecenter.refreshAppsManager"));
        }
        ActivityTracker.trackPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the key code as the result code and finishes the activity; the default key
        // handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(KeyEvent.KEYCODE_BACK);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.back_button) {
            setResult(KeyEvent.KEYCODE_BACK);
            finish();
        } else if (id == R.id.menu_button) {
            // Each press flips menuOpen. A press that opens the menu shows the popup, and a press
            // that closes it dismisses the popup.
            menuOpen = !menuOpen;
            if (menuOpen) {
                toggleButton.setBackgroundResource(R.drawable.menu_button_selected);
                // The popup and its three entries are built on the first open only, so menuItems
                // is filled once. Each entry carries its label in appName and its icon resource in
                // versionCode.
                if (popupWindow == null) {
                    ItemPopupWindow itemWindow = new ItemPopupWindow(this);
                    AppItem mmApp = new AppItem();
                    mmApp.appName = getString(R.string.menu_allow_all);
                    mmApp.versionCode = R.drawable.ic_menu_allow_all;
                    menuItems.add(mmApp);
                    mmApp = new AppItem();
                    mmApp.appName = getString(R.string.menu_deny_all);
                    mmApp.versionCode = R.drawable.ic_menu_deny_all;
                    menuItems.add(mmApp);
                    mmApp = new AppItem();
                    mmApp.appName = getString(R.string.menu_suggested);
                    mmApp.versionCode = R.drawable.ic_menu_suggested;
                    menuItems.add(mmApp);
                    popupWindow = itemWindow.createPopupWindow(this,
                            menuItems, menuItemClickListener);
                }
                // Set on every open, so each dismissal, whether from this button or from a menu
                // action, restores the normal button look and clears menuOpen.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public final void onDismiss() {
                        toggleButton
                                .setBackgroundResource(R.drawable.menu_button_normal);
                        menuOpen = false;
                    }
                });
                popupWindow.update();
                View menuButton = findViewById(R.id.menu_button);
                // AppUtils.init runs before getPopupOffsetX, which gives the horizontal offset of
                // the popup under the button.
                AppUtils.init(context);
                popupWindow.showAsDropDown(menuButton,
                        AppUtils.getPopupOffsetX(), 0);

            } else if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }

    }

    // An app whose size is 1 has the permission denied.
    private int countDenied() {
        int denied = 0;
        // Returns 0 before the loader thread has assigned appList.
        if (appList == null) {
            return denied;
        }
        for (final AppItem mApp : appList) {
            if (mApp.size == 1) {
                denied++;
            }
        }
        return denied;
    }

}
