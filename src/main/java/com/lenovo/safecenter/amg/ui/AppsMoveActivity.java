/*
 * Lets the user pick installed apps on two pages, one from the user list and one from the system
 * list, and hands each page's selection to AppManager to be moved. App lists load on a background
 * thread in initApplication, and every screen change goes through the handler's numbered messages:
 * 0 rebuilds both pages, 1 and 2 refresh one page, 3 updates the progress dialog, and 4 ends a
 * move and reloads. Move progress arrives as MoveState events in onEventMainThread once onCreate
 * has registered the activity with AppManager. When a move ends with
 * MOVE_NO_ROOT_PERMISSION_FINISHED, the selection is copied into pendingMoves, and each later
 * reload opens system app details pages for up to two of those apps until none are left.
 */
package com.lenovo.safecenter.amg.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.amg.base.AppItem;
import com.lenovo.safecenter.amg.base.AppListAdapter;
import com.lenovo.safecenter.amg.base.AppProgress;
import com.lenovo.safecenter.amg.base.CustomTabPage;
import com.lenovo.safecenter.amg.utils.AppStorageUtils;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import galdevio.app.GaldevioActivity;
import galdevio.app.GaldevioPackageManager;
import galdevio.services.IGaldevioPackageMoveObserver;

import zenderen.modulelibs.appmgr.AppManager;
import zenderen.modulelibs.appmgr.operation.MoveState;

public class AppsMoveActivity extends GaldevioActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Binder callback for a package move. packageMoved sets finished, result and pkg under the
     * observer's own lock and then calls notifyAll. A thread that waits on this object and checks
     * finished while holding the same lock therefore sees all three fields together and cannot
     * miss a callback that arrived before it began waiting.
     */
    private class AmgMoveObserver extends IGaldevioPackageMoveObserver.Stub {
        boolean finished;
        String pkg;

        int result;

        @Override
        public void packageMoved(String packageName, int returnCode)
                throws RemoteException {

            synchronized (this) {
                finished = true;
                result = returnCode;
                pkg = packageName;
                notifyAll();
            }
        }

    }

    List<AppItem> userApps;
    List<AppItem> systemApps;
    /**
     * Packages left out of both lists. The list is created on the first load and holds only this
     * app's own package name, so the app never offers to move itself.
     */
    private List<String> excludedPackages;
    /**
     * Selections keyed by package name. Both maps are created once in initApplication and kept
     * across reloads. The move labels pass them directly to AppManager, and they are cleared when
     * a move finishes.
     */
    Map<String, AppItem> selectedUserApps;
    Map<String, AppItem> selectedSystemApps;

    private AppListAdapter userAdapter;

    private AppListAdapter systemAdapter;
    private LayoutInflater inflater;
    private Context context;

    private PackageManager packageManager;
    GaldevioPackageManager packageService;
    AppManager moveManager;
    private ViewPager viewPager;
    private List<View> pageViews;

    private RelativeLayout emulatedWarningLayout;

    private RelativeLayout userEmptyLayout;

    private RelativeLayout systemEmptyLayout;

    private ListView userList;

    private ListView systemList;

    private CheckBox userSelectAllBox;

    private CheckBox systemSelectAllBox;

    private TextView userSelectAllLabel;

    private TextView systemSelectAllLabel;

    private TextView systemCountText;

    private TextView userCountText;

    private View userPage;

    private View systemPage;

    CustomTabPage tabPage;

    /**
     * Apps still waiting for their details page after a move that ended without root permission.
     * processPendingMoves takes up to two entries per reload.
     */
    private Map<String, AppItem> pendingMoves;

    /**
     * Switches a page between its loading view and its header, list and footer. Reloads show the
     * loading view first, and message 0 switches back once the lists are ready.
     */
    private static void setPageState(View page, boolean inProgress) {
        if (inProgress) {
            page.findViewById(R.id.header_layout).setVisibility(View.GONE);
            page.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
            page.findViewById(R.id.footer_layout).setVisibility(View.GONE);
            page.findViewById(R.id.app_list).setVisibility(View.GONE);
        } else {
            page.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
            page.findViewById(R.id.loading_layout).setVisibility(View.GONE);
            page.findViewById(R.id.footer_layout).setVisibility(View.VISIBLE);
            page.findViewById(R.id.app_list).setVisibility(View.VISIBLE);
        }

    }

    private CustomDialog.DialogBuilder progressDialog;

    private TextView progressTitleText;

    private TextView progressMessageText;

    /**
     * Rechecked in onCreate and again on each load. When it is false, rebuilding the pages shows
     * the unmounted warning.
     */
    private boolean sdCardMounted=false;

    /**
     * Set to false only when onCreate stops early on emulated storage. The pages are never
     * inflated in that case, so onResume must not call setPageState on them.
     */
    private boolean needsRefresh = true;

    private boolean paused = false;

    /**
     * True while pendingMoves still has apps to open. Message 0 resets it once pendingMoves is
     * empty.
     */
    private boolean moveInProgress = false;

    /**
     * Type of the last move that ended without root permission. 2 is handled as the user page and
     * any other value as the system page. The value is -1 before any such move.
     */
    private int moveType = -1;

    /**
     * Created without a Looper, so it binds to the thread that constructs the activity, the main
     * thread. That lets the loader thread and AppManager events hand UI work to it.
     */
    Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // The load has finished. New adapters are built from the fresh lists on every
                // load, so the adapters and check listeners from the previous load are dropped.
                case 0:

                    systemCountText.setText(getString(
                            R.string.system_app_count, systemApps.size()));
                    userCountText.setText(getString(
                            R.string.user_app_count, userApps.size()));
                    userAdapter = new AppListAdapter(context,
                            userApps, selectedUserApps);
                    systemAdapter = new AppListAdapter(context,
                            systemApps, selectedSystemApps);

                    userList.setAdapter(userAdapter);
                    systemList.setAdapter(systemAdapter);

                    // The adapter reports whether every row is checked. The box is set from that
                    // report first, because updateUserSelectAll only ever forces the box on or off
                    // at the all-selected or none-selected ends.
                    userAdapter
                            .setCheckListener(new AppListAdapter.CheckListener() {
                                @Override
                                public final void onCheckChanged(boolean isAllChecked) {
                                    userSelectAllBox.setChecked(isAllChecked);
                                    updateUserSelectAll(AppsMoveActivity.this);
                                }
                            });

                    systemAdapter
                            .setCheckListener(new AppListAdapter.CheckListener() {
                                @Override
                                public final void onCheckChanged(boolean isAllChecked) {
                                    systemSelectAllBox.setChecked(isAllChecked);
                                    updateSystemSelectAll(AppsMoveActivity.this);
                                }
                            });
                    updateUserSelectAll(AppsMoveActivity.this);
                    updateSystemSelectAll(AppsMoveActivity.this);
                    if (userApps.size() == 0) {
                        userEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        userEmptyLayout.setVisibility(View.GONE);
                    }
                    if (systemApps.size() == 0) {
                        systemEmptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        systemEmptyLayout.setVisibility(View.GONE);
                    }

                    if (!sdCardMounted)
                        emulatedWarningLayout.setVisibility(View.VISIBLE);
                    else
                        emulatedWarningLayout.setVisibility(View.GONE);

                    setPageState(systemPage, false);
                    setPageState(userPage, false);

                    // A move that lacked root permission continues here. Each reload opens the
                    // next apps' details pages, so the chain goes on through later reloads, such
                    // as the one onResume starts on return from Settings, until pendingMoves is
                    // empty.
                    if (moveInProgress && pendingMoves.size() > 0) {

                        processPendingMoves(AppsMoveActivity.this);

                    } else {
                        moveInProgress = false;
                    }

                    break;
                // Redraws the user page after its selection changed, for example from the
                // select-all box or from processPendingMoves.
                case 1:
                    updateUserSelectAll(AppsMoveActivity.this);
                    userAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    updateSystemSelectAll(AppsMoveActivity.this);
                    systemAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    // The progress views exist only after MOVE_START has built the dialog, so an
                    // update that arrives earlier is dropped.
                    if(progressTitleText!=null &&progressMessageText!=null){
                        AppProgress hm = (AppProgress) msg.obj;
                        progressTitleText.setText(hm.name);
                        progressMessageText.setText(hm.progress);
                    }
                    break;
                case 4:
                    // A Toast duration of 1 is LENGTH_LONG. The dialog is closed and both pages
                    // show the loading view before the lists reload, because the move changed
                    // where the apps are installed.
                    Toast.makeText(context, (String) msg.obj, 1).show();
                    if (progressDialog != null && progressDialog.getDialog().isShowing()) {
                        progressDialog.getDialog().dismiss();
                    }

                    setPageState(systemPage, true);
                    setPageState(userPage, true);
                    initApplication();
                    break;
            }
        }
    };

    /**
     * Opens details pages for at most two pending apps, then refreshes the page the move came
     * from. With pendingMoves {a, b, c}, it opens a and b, removes them both, and leaves c for the
     * next reload. The order follows the HashMap's iteration order, not the order in which apps
     * were selected.
     */
    static void processPendingMoves(AppsMoveActivity activity) {
        String nextPkgToMove = "";
        String nextPkgToSkip = "";
        Iterator localIterator = activity.pendingMoves.keySet().iterator();
        if (localIterator.hasNext()) {
            nextPkgToMove = (String) localIterator.next();

            // Both move types open the same Settings details page. If moveType is neither 1 nor 2,
            // the key is still taken and later removed without a page being opened.
            switch (activity.moveType) {
                case 1:
                    activity.openAppDetails(nextPkgToMove);
                    break;
                case 2:
                    activity.openAppDetails(nextPkgToMove);
                    break;
            }
        }
        if (localIterator.hasNext()) {
            nextPkgToSkip = (String) localIterator.next();

            switch (activity.moveType) {
                case 1:
                    activity.openAppDetails(nextPkgToSkip);
                    break;
                case 2:
                    activity.openAppDetails(nextPkgToSkip);
                    break;
            }
        }

        // The keys are removed only after the iterator is no longer used, so the map is not
        // changed while it is being iterated.
        activity.pendingMoves.remove(nextPkgToMove);
        activity.pendingMoves.remove(nextPkgToSkip);

        // Type 1 refreshes the system page with message 2, and type 2 refreshes the user page with
        // message 1.
        switch (activity.moveType) {
            case 1:
                activity.handler.sendMessage(activity.handler.obtainMessage(2));

                break;
            case 2:
                activity.handler.sendMessage(activity.handler.obtainMessage(1));

                break;
        }
    }

    /**
     * Shows the selected count in the user page's move label, for example "(3)" after the label
     * text when three apps are selected. The box is checked only when every listed app is selected
     * and unchecked when none is. Between those ends the box is left as the caller set it.
     */
    static void updateUserSelectAll(AppsMoveActivity activity) {
        if (activity.selectedUserApps.size() > 0) {

            activity.userSelectAllLabel.setText(activity
                    .getString(R.string.move_user_apps)
                    + "("
                    + activity.selectedUserApps.size() + ")");
            if (activity.selectedUserApps.size() == activity.userApps.size())
                activity.userSelectAllBox.setChecked(true);
        } else {

            activity.userSelectAllLabel.setText(R.string.move_user_apps);
            activity.userSelectAllBox.setChecked(false);

        }
    }

    /**
     * Same rule as updateUserSelectAll, applied to the system page's label, box and selection.
     */
    static void updateSystemSelectAll(AppsMoveActivity activity) {
        if (activity.selectedSystemApps.size() > 0) {
            activity.systemSelectAllLabel.setText(activity
                    .getString(R.string.move_system_apps)
                    + "("
                    + activity.selectedSystemApps.size() + ")");
            if (activity.selectedSystemApps.size() == activity.systemApps
                    .size())
                activity.systemSelectAllBox.setChecked(true);

        } else {

            activity.systemSelectAllLabel.setText(R.string.move_system_apps);
            activity.systemSelectAllBox.setChecked(false);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.i("AppsMoveActivity","MOVE_onCreate");

        setContentView(R.layout.apps_move_activity);

        context = this;
        // Registering lets AppManager deliver MoveState events to onEventMainThread. onDestroy
        // unregisters the activity.
        moveManager = AppManager.getInstance(this);
        moveManager.register(this);
        packageService = (GaldevioPackageManager) getSystemService("galdevio_package");

        packageManager = getPackageManager();
        inflater = getLayoutInflater();


        ((TextView) findViewById(R.id.title_text))
                .setText(R.string.apps_move_title);
        ((ImageView) findViewById(R.id.back_button))
                .setOnClickListener(this);

        // The unmounted notice is always added to the notice layout. Message 0 shows or hides that
        // layout depending on sdCardMounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            sdCardMounted = true;
        else
            sdCardMounted = false;

        emulatedWarningLayout = (RelativeLayout) findViewById(R.id.notice_layout);
        emulatedWarningLayout.setOnClickListener(this);
        emulatedWarningLayout.addView(
                AppStorageUtils.createNoticeView(inflater, R.drawable.sd_card_notice,
                        R.string.sd_card_unmounted_title, R.string.sd_card_unmounted_message), -1, -1);
        // On API 11 and later, mounted storage that is emulated stops setup here. The emulated
        // notice is shown and the pages, ViewPager and tabs are never built.
        if (Build.VERSION.SDK_INT >= 11) {
            if (sdCardMounted && Environment.isExternalStorageEmulated()) {
                emulatedWarningLayout = (RelativeLayout) findViewById(R.id.notice_layout);
                emulatedWarningLayout.setOnClickListener(this);
                emulatedWarningLayout.setVisibility(View.VISIBLE);
                emulatedWarningLayout
                        .addView(
                                AppStorageUtils.createNoticeView(inflater, R.drawable.info_notice,
                                        R.string.storage_emulated_title, R.string.storage_emulated_message), -1, -1);
                needsRefresh = false;
                android.util.Log.i("ydp", "isExternalStorageEmulated!");
                return;
            }
        }
        userPage = inflater.inflate(R.layout.apps_move_page, null);

        userEmptyLayout = (RelativeLayout) userPage
                .findViewById(R.id.empty_layout);
        userEmptyLayout.addView(
                AppStorageUtils.createNoticeView(inflater, R.drawable.info_notice,
                        R.string.user_apps_empty, -1), -1, -1);

        userCountText = (TextView) userPage
                .findViewById(R.id.count_text);
        userSelectAllLabel = (TextView) userPage
                .findViewById(R.id.move_button);
        userSelectAllLabel.setText(R.string.move_user_apps);
        // Type 2 marks a move from the user page. MOVE_UPDATED and MOVE_FINISHED use the same type
        // to pick the selection map they count or clear.
        userSelectAllLabel.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {

                moveManager.moveApps(
                        selectedUserApps, 2, packageService);

            }
        });
        userList = (ListView) userPage
                .findViewById(R.id.app_list);
        userSelectAllBox = (CheckBox) userPage
                .findViewById(R.id.select_all_box);
        // Checking the box marks every listed user app and adds it to the selection. Unchecking
        // only clears the map. Message 1 then redraws the label and the list.
        userSelectAllBox.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                if (v instanceof CheckBox) {
                    if (((CheckBox) v).isChecked()) {
                        for (int i = 0; i < userApps.size(); i++) {
                            String packageName = userApps.get(i).appInfo.packageName;
                            AppItem item = userApps.get(i);
                            item.checked = true;
                            selectedUserApps.put(packageName, item);
                        }
                    } else {
                        selectedUserApps.clear();
                    }
                    handler.sendMessage(handler.obtainMessage(1));
                }

            }
        });


        systemPage = inflater.inflate(R.layout.apps_move_page, null);
        systemEmptyLayout = (RelativeLayout) systemPage
                .findViewById(R.id.empty_layout);
        systemEmptyLayout.addView(
                AppStorageUtils.createNoticeView(inflater, R.drawable.info_notice,
                        R.string.system_apps_empty, -1), -1, -1);


        systemCountText = (TextView) systemPage
                .findViewById(R.id.count_text);
        systemSelectAllLabel = (TextView) systemPage
                .findViewById(R.id.move_button);
        systemSelectAllLabel.setText(R.string.move_system_apps);
        // Type 1 marks a move from the system page. onEventMainThread treats any type other than 2
        // as this page.
        systemSelectAllLabel.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {

                moveManager.moveApps(
                        selectedSystemApps, 1, packageService);

            }
        });

        systemList = (ListView) systemPage
                .findViewById(R.id.app_list);
        systemSelectAllBox = (CheckBox) systemPage
                .findViewById(R.id.select_all_box);
        // Works like the user page's box, but on the system list and selection, and refreshes with
        // message 2.
        systemSelectAllBox.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                if (v instanceof CheckBox) {
                    if (((CheckBox) v).isChecked()) {

                        for (int i = 0; i < systemApps.size(); i++) {

                            String packageName = systemApps.get(i).appInfo.packageName;
                            AppItem item = systemApps.get(i);
                            item.checked = true;
                            selectedSystemApps.put(packageName, item);
                        }
                    } else {
                        selectedSystemApps.clear();
                    }

                    handler.sendMessage(handler.obtainMessage(2));

                }

            }
        });
        // The pages are indexed in the order added: 0 is the user page and 1 is the system page.
        // The tab names and TabPagerAdapter rely on this order.
        pageViews = new ArrayList<View>();

        pageViews.add(userPage);
        pageViews.add(systemPage);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabPagerAdapter());

        tabPage = (CustomTabPage) findViewById(R.id.tab_page);
        tabPage.setTabNames(new int[] {
                R.string.amg_internal_storage, R.string.amg_external_storage
        }, viewPager);

        // Keeps the tab indicator on the page the user swiped to.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int arg0) {

                tabPage.moveIndicator(arg0);

            }

        });


    }

    /**
     * Handles AppManager's MoveState events. UI updates that depend on the lists go through the
     * handler, so they follow the same message order as loads.
     */
    public void onEventMainThread(MoveState mState) {
        switch (mState.getState()) {

            case MOVE_START:
                Log.i("AppsMoveActivity","MOVE_START");
                View localView = LayoutInflater.from(context).inflate(
                        R.layout.move_progress_dialog, null);
                progressTitleText = (TextView) localView
                        .findViewById(R.id.progress_title);
                progressMessageText = (TextView) localView
                        .findViewById(R.id.progress_message);
                // The button panel is hidden right after show, and the back key is swallowed
                // below. The dialog therefore stays up until message 4 or onDestroy dismisses it.
                progressDialog = new CustomDialog.DialogBuilder(context).setTitle(
                        R.string.move_progress_title)
                        .setCustomView(localView)
                        .setNeutralButton(R.string.move_progress_button, null)
                        .disableCustomTitle();
                CustomDialog dialog = progressDialog.show();
                progressDialog.hideButtonPanel();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    // Swallows the back key so the progress dialog stays open.
                    public boolean onKey(DialogInterface di, int keyCode,
                                         KeyEvent event) {
                        boolean result = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            android.util.Log.i("ydp", "dialog back " + event.getRepeatCount());
                            result = true;
                        }

                        return result;
                    }
                });
                break;
            case MOVE_UPTATED:

                Log.i("AppsMoveActivity","MOVE_UPTATED"
                        + " TYPE:" + mState.getType() + "  NAME:"
                        + mState.getName() + "  INDEX:" + mState.getIndex());
                // The progress text is the event's index over the size of the selection being
                // moved. For example, index 2 with five user apps selected shows "2/5". The
                // selection is still full at this point because only MOVE_FINISHED clears it.
                if (mState.getType() == 2) {

                    handler.sendMessage(handler.obtainMessage(3,
                                    new AppProgress(
                                            this.getString(R.string.moving_app)
                                                    + mState.getName(), mState
                                            .getIndex()
                                            + "/" + selectedUserApps.size())));

                } else {

                    handler.sendMessage(handler.obtainMessage(3,
                                    new AppProgress(
                                            this.getString(R.string.moving_app)
                                                    + mState.getName(), mState
                                            .getIndex()
                                            + "/" + selectedSystemApps.size())));

                }
                break;
            case MOVE_FINISHED:
                Log.i("AppsMoveActivity","MOVE_FINISHED"
                                + " TYPE:" + mState.getType()
                                + "  SUCCESS:"
                                + mState.getSuccessList().size()
                                + "  FAILD:" + mState.getFaildList().size()
                );
                // The selection is cleared before the reload, so the new lists start with nothing
                // selected.
                if (mState.getType() == 2) {
                    selectedUserApps.clear();
                } else {
                    selectedSystemApps.clear();
                }
                // Holds one line for successes and one for failures, joined by a newline only when
                // both appear. With three moved and one failed, the toast shows two lines. If both
                // counts are zero, msg stays empty.
                String msg = "";
                if (mState.getSuccessList().size() > 0) {
                    msg += getString(R.string.move_success_count,
                            mState.getSuccessList().size());
                }
                if (mState.getFaildList().size() > 0) {
                    if (mState.getSuccessList().size() > 0) {
                        msg += "\n";
                    }
                    msg += getString(R.string.move_failed_count,
                            mState.getFaildList().size());
                }

                handler.sendMessage(handler
                        .obtainMessage(4, msg));

                break;
            case MOVE_LIST_EMPTIED:
                Toast.makeText(context, R.string.move_list_empty, 1).show();

                break;
            case MOVE_NO_ROOT_PERMISSION_FINISHED:
                Log.i("AppsMoveActivity","MOVE_NO_ROOT_PERMISSION_FINISHED");
                // Nothing could be moved, so the selected apps wait for their details pages, which
                // the reload after MOVE_FINISHED starts opening; the selection is cleared.
                pendingMoves = new HashMap<String, AppItem>(mState.getType() == 2 ? selectedUserApps : selectedSystemApps);
                moveType = mState.getType();
                moveInProgress = true;
                if (mState.getType() == 2) {
                    selectedUserApps.clear();
                } else {
                    selectedSystemApps.clear();
                }

                break;

        }
    }


    /**
     * With paused false and needsRefresh true, every resume shows the loading view and reloads the
     * lists. This includes the return from a details page, which lets message 0 open the next
     * pending apps.
     */
    @Override
    protected void onResume() {
        Log.i("AppsMoveActivity", "MOVE_onResume");
        if (!paused) {
            if (needsRefresh) {
                setPageState(systemPage, true);
                setPageState(userPage, true);
                initApplication();
            }
        }
        ActivityTracker.trackResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i("AppsMoveActivity", "MOVE_onPause");
        ActivityTracker.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i("AppsMoveActivity", "MOVE_onDestroy");
        // Dismisses the progress dialog so it does not outlive the activity. Unregistering stops
        // AppManager from sending further events here.
        if (progressDialog != null) {
            progressDialog.getDialog().dismiss();
        }
        moveManager.unregister(this);
        super.onDestroy();
    }

    /**
     * Open details page of this application.
     *
     * @param packageName application's package name
     */
    private void openAppDetails(String packageName) {
        // On API 9 and later, opens the standard application details settings with a package URI.
        // Older versions start the Settings InstalledAppDetails component directly. That component
        // reads the package name from the extra "pkg" on API 8 and from
        // "com.android.settings.ApplicationPkgName" below API 8.
        Intent localIntent = new Intent();
        String str = "com.android.settings.ApplicationPkgName";
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", packageName, null);
            localIntent.setData(uri);
        } else {
            if (android.os.Build.VERSION.SDK_INT == 8)
                str = "pkg";
            localIntent.setAction("android.intent.action.VIEW");
            localIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            localIntent.putExtra(str, packageName);
        }
        startActivity(localIntent);

    }


    /**
     * Reloads both lists on a new thread, so PackageManager queries stay off the main thread.
     * Message 0 then publishes the results. Fields are assigned here and read only by the handler
     * after sendMessage.
     */
    private void initApplication() {
        new Thread() {
            public final void run() {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    sdCardMounted = true;
                else
                    sdCardMounted = false;
                // These are created only when still null, so the exclusion list and the selections
                // persist across reloads.
                if (excludedPackages == null) {
                    excludedPackages = new ArrayList<String>();
                    excludedPackages.add(getPackageName());
                }
                if (selectedUserApps == null) {
                    selectedUserApps = new HashMap<String, AppItem>();
                }
                if (selectedSystemApps == null) {
                    selectedSystemApps = new HashMap<String, AppItem>();
                }

                // The user list uses filter 3 and the system list uses filter 4. Both leave out
                // excludedPackages.
                userApps = AppStorageUtils.loadApps(
                        context, packageManager, 3, excludedPackages);
                systemApps = AppStorageUtils.loadApps(
                        context, packageManager,
                        4, excludedPackages);

                handler.sendMessage(handler.obtainMessage(0));
            }

        }.start();
    }

    /**
     * Only the back button finishes the activity. Clicks on the notice layout, which is also
     * registered here, do nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_button) {
            finish();
        }
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    /**
     * Serves the two fixed page views by position using the View-based PagerAdapter methods. Each
     * page is its own key object.
     */
    final class TabPagerAdapter extends PagerAdapter {

        public final void destroyItem(View v, int position, Object arg2) {
            if (v instanceof ViewPager)
                ((ViewPager) v).removeView(pageViews
                        .get(position));
        }

        public final void finishUpdate(View arg0) {
        }

        public final int getCount() {
            return pageViews.size();
        }

        /**
         * The view is added at index 0 and fills the pager, since -1 is MATCH_PARENT. The view is
         * returned as the key that isViewFromObject compares.
         */
        public final Object instantiateItem(View v, int position) {
            if (v instanceof ViewPager)
                ((ViewPager) v).addView(pageViews.get(position), 0,
                        new ViewGroup.LayoutParams(-1, -1));
            return pageViews.get(position);
        }

        /**
         * The view is its own key, so an identity check is enough.
         */
        public final boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public final void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returns null, so the pager saves no adapter state.
         */
        public final Parcelable saveState() {
            return null;
        }

        public final void startUpdate(View arg0) {
        }

    }
}
