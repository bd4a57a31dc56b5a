/*
 * Shows one row per app network group with its mobile and WLAN traffic and lets the user deny
 * mobile or WLAN access per app, or for all apps at once through two master switches. The activity
 * passes itself as the ListLoader to NetMonitorManager.loadNetApps; setItems then fills mApps and
 * rebuilds the two denied sets from each group's enabled flags. Row taps, master switches and the
 * confirm dialog all edit the same state: item flags, mDeniedMobileApps, mDeniedWlanApps, the
 * master booleans and mUserClicked. Nothing reaches the Firewall until onPause, which rebuilds its
 * rules from the denied sets on a background thread, and only if the user changed something.
 */
package com.lenovo.safecenter.net.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.net.support.TrafficUtils;
import com.lenovo.safecenter.net.traffic.TrafficPrefs;
import com.lenovo.safecenter.net.traffic.UidDetailBinder;
import com.lenovo.safecenter.net.traffic.UidDetailProvider;
import com.lenovo.safecenter.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import galdevio.app.GaldevioContext;
import zenderen.modulelib.netmonitor.ListLoader;
import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.netstats.Firewall;
import zenderen.modulelib.netmonitor.netstats.NetAppGroup;
import zenderen.modulelib.sim.SimcardInfo;
import com.lenovo.safecenter.R;

public class NetFilter extends FragmentActivity implements View.OnClickListener, ListLoader<NetAppGroup> {

    private ListView mListView;
    private UidDetailProvider mProvider;

    /**
     * Replaced as a whole by setItems; the adapter reads this list directly, so
     * notifyDataSetChanged or invalidateViews must follow any change to it.
     */
    private List<NetAppGroup> mApps = new ArrayList<NetAppGroup>();
    private AppListAdapter mAdapter;
    private Context mContext;
    private GaldevioContext mAppContext;

    private TextView mEmptyView;
    private ProgressBar mProgressBar;
    private TrafficPrefs mRuleManager;
    NetMonitorManager mNetMonitor;

    private ImageView mMobileSwitch;
    private ImageView mWlanSwitch;
    private TextView mConnCountView;

    private TextView mPermissionTip;
    private TextView mPermissionDenied;

    private boolean mMobileEnabled;
    private boolean mWlanEnabled;

    /**
     * Index of the row last expanded, used to collapse it when another row is tapped; setItems
     * resets it to 0.
     */
    private int mSelectedPosition;
    private int mListInset = 0;

    /**
     * This app's own group is never put into a denied set, so "every app denied" means a set size
     * of mApps.size() minus this offset.
     */
    private static int selfAppOffset = 1;

    /**
     * True when the monitor reports a multi-SIM device; it decides whether rows expand on tap and
     * whether the WLAN total and the mobile total's label are shown.
     */
    private boolean mShowWlanTotal;

    /**
     * Groups whose mobile or WLAN access is denied, keyed by the NetAppGroup objects in mApps;
     * onPause passes these sets to the Firewall.
     */
    HashSet<NetAppGroup> mDeniedMobileApps = new HashSet<NetAppGroup>();
    HashSet<NetAppGroup> mDeniedWlanApps = new HashSet<NetAppGroup>();

    /**
     * Runs on the main thread after setItems posts what == 1, updating the connection count and
     * the master switches once the list is known.
     */
    private Handler mHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String conn_count = String.format(getString(R.string.connCount),
                            mApps.size());
                    mConnCountView.setText(conn_count);
                    // Example: 6 groups including this app, with 5 denied on mobile, gives 5 == 6
                    // - 1, so the mobile master is turned off; this handler only ever turns
                    // masters off, never on.
                    if (mDeniedMobileApps.size() == mApps.size() - selfAppOffset) {
                        applyMobileRule(false);
                        refreshMobileSwitch();
                    }
                    if (mDeniedWlanApps.size() == mApps.size() - selfAppOffset) {
                        applyWlanRule(false);
                        refreshWlanSwitch();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Persists the master state through TrafficPrefs and keeps mMobileEnabled in step with it, so
     * the switch icon and the confirm-dialog choice read the stored value.
     */
    private void applyMobileRule(boolean isOpen) {
        mRuleManager.setMobileDataAll(isOpen);
        mMobileEnabled = isOpen;
    }

    private void applyWlanRule(boolean isOpen) {
        mRuleManager.setWlanDataAll(isOpen);
        mWlanEnabled = isOpen;
    }

    private void refreshMobileSwitch() {
        mMobileSwitch.setBackgroundResource(mMobileEnabled ? R.drawable.mobileOn
                : R.drawable.mobileOff);
    }

    private void refreshWlanSwitch() {
        mWlanSwitch
                .setBackgroundResource(mWlanEnabled ? R.drawable.wlanOn
                        : R.drawable.wlanOff);
    }

    /**
     * Wires the views, creates the adapter over the shared mApps, loads the master states from
     * TrafficPrefs, and then starts the asynchronous app load with this activity as the loader
     * callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netFilter);
        mContext = this;
        mAppContext = (GaldevioContext) mContext.getApplicationContext();
        mNetMonitor = NetMonitorManager.getInstance();
        TextView titleTextView = (TextView) findViewById(R.id.title);
        ImageView backView = (ImageView) findViewById(R.id.back);
        ImageView settingsView = (ImageView) findViewById(R.id.settings);
        backView.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        titleTextView.setText(R.string.title);
        mPermissionTip = (TextView) findViewById(R.id.permissionTipView);
        mPermissionDenied = (TextView) findViewById(R.id.permissionDeniedView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mEmptyView = (TextView) findViewById(android.R.id.empty);
        mConnCountView = (TextView) findViewById(R.id.connCountView);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setItemsCanFocus(true);
        mMobileSwitch = (ImageView) findViewById(R.id.mobileSwitch);
        mWlanSwitch = (ImageView) findViewById(R.id.wlanSwitch);
        mMobileSwitch.setOnClickListener(this);
        mWlanSwitch.setOnClickListener(this);
        // Master switches stay unclickable until setItems has filled the list, because
        // applyAllRules walks mApps.
        setSwitchesClickable(false);
        mProvider = new UidDetailProvider(mContext);
        mAdapter = new AppListAdapter(mProvider, mListInset);
        mListView.setAdapter(mAdapter);
        // Rows only get the expand listener on multi-SIM devices; elsewhere a tap does nothing.
        mShowWlanTotal = mNetMonitor.isMultiSimDevice(mContext);
        if(mShowWlanTotal){
            mListView.setOnItemClickListener(mItemClickListener);
        }
        mRuleManager = TrafficPrefs.create(mContext);
        mMobileEnabled = mRuleManager.isMobileDataAll();
        mWlanEnabled = mRuleManager.isWlanDataAll();
        refreshMobileSwitch();
        refreshWlanSwitch();
        // A null SIM list becomes an empty array, so loadNetApps always gets a non-null array.
        List simcards = mNetMonitor.getSimcards(mContext);
        mNetMonitor.loadNetApps(mContext, this.getSupportLoaderManager(),
                simcards != null ? (SimcardInfo[]) simcards.toArray(
                                new SimcardInfo[simcards.size()])
                        : new SimcardInfo[0], this);
    }

    private void setSwitchesClickable(boolean isClickable) {
        mMobileSwitch.setClickable(isClickable);
        mWlanSwitch.setClickable(isClickable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without root, no rule can be changed, so a tip is shown up front; clicks later swap it
        // for the denied message.
        if (!mAppContext.isRooted()) {
            mPermissionTip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.trackResume(this);
    }

    @Override
    protected void onDestroy() {
        mContext = null;
        mNetMonitor = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Rules are written only when the user toggled something in this activity, which keeps a
        // plain visit from rewriting the Firewall.
        Log.i("test5.1.2", "onPause isUserClick = " + mUserClicked);
        if (mUserClicked) {
            Log.i("test5.1.2", "touch isUserClick");
            Log.i("test5.1.2", "applyRule not thread" + mUserClicked);
            // The Firewall work runs off the main thread, reading the denied sets directly while
            // the activity pauses.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("test5.1.2", "applyRule begin");
                    Firewall mAppStore = NetMonitorManager.getInstance().getNetAppStore(getApplicationContext());
                    getApplicationContext();
                    // Existing rules are reset and then rebuilt from both denied sets, so the
                    // saved state comes from the whole sets rather than from the individual taps.
                    mAppStore.resetRules();
                    NetAppGroup[] deniedMobileArr = new NetAppGroup[mDeniedMobileApps.size()];
                    NetAppGroup[] deniedWifiArr = new NetAppGroup[mDeniedWlanApps.size()];
                    mAppStore.blockMobile(mDeniedMobileApps.toArray(deniedMobileArr));
                    mAppStore.blockWifi(mDeniedWlanApps.toArray(deniedWifiArr));
                    mAppStore.saveState(getApplicationContext());
                    Log.i("test5.1.2", "applyRule mNetBlackUids size = " + mDeniedMobileApps.size());
                }
            }).start();
        }
        ActivityTracker.trackPause(this);
        super.onPause();
    }

    @Override
    public final void setItems(List<NetAppGroup> apps) {
        mApps = apps;
        mSelectedPosition = 0;
        mDeniedMobileApps.clear();
        mDeniedWlanApps.clear();
        for (NetAppGroup app : mApps) {
            // This app's own group is left out of the denied sets even when its flags are off,
            // which is what selfAppOffset accounts for.
            if (app.getUid() != getApplicationInfo().uid) {
                if (!app.isMobileEnabled()) {
                    mDeniedMobileApps.add(app);
                }
                if (!app.isWifiEnabled()) {
                    mDeniedWlanApps.add(app);
                }
            }

        }
        mProgressBar.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        // The master-switch check is posted instead of run inline, so it runs after this callback
        // returns.
        mHandler.sendMessage(mHandler.obtainMessage(1));
        refreshEmptyView();
        setSwitchesClickable(true);
    }

    @Override
    public final void clear() {
        mApps.clear();
        mAdapter.notifyDataSetChanged();
        refreshEmptyView();
    }

    @Override
    public final void refresh() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final Class<NetAppGroup> getItemClass() {
        return NetAppGroup.class;
    }

    /**
     * Refresh the "Empty" view based on whether the adapter is empty, either
     * showing or hiding it.
     */
    private void refreshEmptyView() {
        boolean empty = mAdapter.isEmpty();
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.back) {
            finish();

        } else if (id == R.id.settings) {
            startActivity(new Intent(this, NetSetting.class));
        } else if (id == R.id.mobileSwitch) {
            // Switch clicks need root; without it only the permission-denied text is shown and no
            // state changes.
            if (mAppContext.isRooted()) {
                if (mMobileEnabled) {
                    // Turning a master off goes through a confirm dialog (flag 0 = mobile), while
                    // turning it on happens at once.
                    showConfirmDialog(0);
                } else {
                    toggleMobile();
                }
            } else {
                showNoPermission();
            }
        } else if (id == R.id.wlanSwitch) {
            if (mAppContext.isRooted()) {
                if (mWlanEnabled) {
                    showConfirmDialog(1);
                } else {
                    toggleWlan();
                }
            } else {
                showNoPermission();
            }
        }
    }

    /**
     * Set by any toggle and read in onPause to decide whether the Firewall is rewritten; nothing
     * in this activity clears it.
     */
    private boolean mUserClicked = false;

    /**
     * Flips the WLAN master, stores it, redraws the switch, pushes the new state onto every row,
     * and marks the change for onPause.
     */
    private void toggleWlan() {
        mWlanEnabled = !mWlanEnabled;
        applyWlanRule(mWlanEnabled);
        refreshWlanSwitch();
        applyAllRules(R.id.wlanSwitch);
        mUserClicked = true;
    }

    private void toggleMobile() {
        mMobileEnabled = !mMobileEnabled;
        applyMobileRule(mMobileEnabled);
        refreshMobileSwitch();
        applyAllRules(R.id.mobileSwitch);
        mUserClicked = true;
    }

    /**
     * flag 0 asks about mobile and any other value about WLAN; only OK toggles, and Cancel leaves
     * every state unchanged.
     */
    private void showConfirmDialog(final int flag) {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(mContext);
        builder.setTitle(R.string.confirmTitle);
        builder.setMessage(flag == 0 ? R.string.mobileConfirm
                : R.string.wlanConfirm);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (flag == 0) {
                            toggleMobile();
                        } else {
                            toggleWlan();
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {

                    }

                });
        builder.show();

    }

    /**
     * Applies a master switch to every group: enabling clears the matching denied set, disabling
     * fills it. Any id other than the mobile switch is handled as WLAN.
     */
    private void applyAllRules(int id) {
        if (id == R.id.mobileSwitch) {
            if (mMobileEnabled) {
                for (NetAppGroup item : mApps) {
                    item.setMobileEnabled(true);
                }
                mDeniedMobileApps.clear();
            } else {
                for (NetAppGroup item : mApps) {
                    item.setMobileEnabled(false);
                    // This app's own group still gets its flag cleared but stays out of the denied
                    // set, matching setItems.
                    if (mContext.getApplicationInfo().uid != item.getUid()) {
                        mDeniedMobileApps.add(item);
                    }

                }
            }
        } else if (mWlanEnabled) {
            for (NetAppGroup item : mApps) {
                item.setWifiEnabled(true);
            }
            mDeniedWlanApps.clear();
            Log.i("nac", "touch clean wlan");
        } else {
            for (NetAppGroup item : mApps) {
                item.setWifiEnabled(false);
                if (mContext.getApplicationInfo().uid != item.getUid()) {
                    mDeniedWlanApps.add(item);
                }
            }
        }
        // Redraws the visible rows so each check icon matches its group's new flag.
        mListView.invalidateViews();
    }

    private void showNoPermission() {
        mPermissionTip.setVisibility(View.GONE);
        mPermissionDenied.setVisibility(View.VISIBLE);
    }

    /**
     * Accordion behavior: a tap toggles the tapped row and collapses the previously selected one.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectedApp = mApps.get(position);
            mSelectedApp.setExpanded(!mSelectedApp.isExpanded());
            // Example: row 2 open, tap row 5, so row 5 opens, row 2 closes and 5 becomes selected;
            // tapping 5 again only closes it and leaves the selection at 5.
            if (mSelectedPosition != position) {
                mApps.get(mSelectedPosition).setExpanded(false);
                mSelectedPosition = position;
            }
            mListView.invalidateViews();
        }
    };

    private NetAppGroup mSelectedApp;

    /**
     * Drawable ids for the per-row check icons, shared by the initial bind and the click handlers.
     */
    public int mEnabledWlanRes = R.drawable.enabledWlan;
    public int mDeniedWlanRes = R.drawable.deniedWlan;
    public int mEnabledMobileRes = R.drawable.enabledMobile;
    public int mDeniedMobileRes = R.drawable.deniedMobile;

    /**
     * Adapter over the activity's mApps; it reads and changes the activity's denied sets and
     * master switches directly, so rows and masters stay in step.
     */
    public final class AppListAdapter extends BaseAdapter {

        private final UidDetailProvider detailProvider;
        private final int listInset;

        public AppListAdapter(UidDetailProvider provider, int listInset) {
            this.detailProvider = TrafficUtils.checkNotNull(provider);
            this.listInset = listInset;
        }

        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public Object getItem(int position) {
            return mApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The group's uid doubles as the row id.
            return mApps.get(position).getUid();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their padding and children; every listener and icon below is
            // reset on each bind so a row never keeps the previous group's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.appItem, parent, false);
                if (listInset > 0)
                    convertView.setPadding(listInset, 0, listInset, 0);
            }
            final ImageView mCheck = (ImageView) convertView
                    .findViewById(R.id.mobileCheck);
            final ImageView mCheckWlan = (ImageView) convertView
                    .findViewById(R.id.wlanCheck);
            final TextView mTotalTextView = (TextView) convertView
                    .findViewById(R.id.mobileTotal);
            final TextView mTotalWlanTextView = (TextView) convertView
                    .findViewById(R.id.wlanTotal);
            final RelativeLayout chooseLayout = (RelativeLayout) convertView
                    .findViewById(R.id.chooseLayout);
            final TextView mForeTextView = (TextView) convertView
                    .findViewById(R.id.mobileForeground);
            final TextView mBackTextView = (TextView) convertView
                    .findViewById(R.id.mobileBackground);
            final TextView mForeTextWlanView = (TextView) convertView
                    .findViewById(R.id.wlanForeground);
            final TextView mBackTextWlanView = (TextView) convertView
                    .findViewById(R.id.wlanBackground);
            final NetAppGroup item = mApps.get(position);
            // On devices that are not multi-SIM the WLAN total is hidden and the mobile total is
            // shown as a bare amount without its format label.
            if(!mShowWlanTotal){
                mTotalWlanTextView.setVisibility(View.GONE);
            }
            UidDetailBinder.bindUidDetail(detailProvider, item, convertView, mContext);

            if (item.isExpanded()) {
                chooseLayout.setVisibility(View.VISIBLE);
            } else {
                chooseLayout.setVisibility(View.GONE);
            }
            String total_mobile = String.format(
                    getString(R.string.mobileTotalFormat),
                    TrafficUtils.formatTraffic(mContext, item.getMobileTotalUsed()));
            if(!mShowWlanTotal){
                total_mobile = TrafficUtils.formatTraffic(mContext, item.getMobileTotalUsed() );
            }
            mTotalTextView.setText(total_mobile);
            String total_wlan = String.format(
                    getString(R.string.wlanTotalFormat),
                    TrafficUtils.formatTraffic(mContext, item.getWifiTotalUsed()));
            mTotalWlanTextView.setText(total_wlan);
            mForeTextView.setText(TrafficUtils.formatTraffic(mContext, item.getMobileForeUsed()));
            mBackTextView.setText(TrafficUtils.formatTraffic(mContext, item.getMobileBackUsed()));
            mForeTextWlanView.setText(TrafficUtils.formatTraffic(mContext, item.getWifiForeUsed()));
            mBackTextWlanView.setText(TrafficUtils.formatTraffic(mContext, item.getWifiBackUsed()));
            // Tapping the mobile icon flips that group's flag, moves it into or out of the denied
            // set, and recomputes the mobile master from the set's size.
            mCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAppContext.isRooted()) {
                        item.setMobileEnabled(!item.isMobileEnabled());
                        if (!item.isMobileEnabled()) {
                            mDeniedMobileApps.add(item);
                            Log.i("newui", "deny mobile uid = " + item.getUid());
                            mCheck.setBackgroundResource(mDeniedMobileRes);
                        } else {
                            mDeniedMobileApps.remove(item);
                            Log.i("newui", "enable mobile uid = " + item.getUid());
                            mCheck.setBackgroundResource(mEnabledMobileRes);
                        }
                        // Example: 10 groups including this app; after this tap 9 are denied, and
                        // 9 < 9 is false, so the master goes off; enabling one again gives 8 < 9,
                        // so the master turns back on.
                        if (mDeniedMobileApps.size() < mApps.size() - selfAppOffset) {
                            applyMobileRule(true);
                        } else {
                            applyMobileRule(false);
                        }
                        refreshMobileSwitch();
                        mUserClicked = true;
                        Log.i("test5.1.2", "setOnClickListener isUserClick = " + mUserClicked);
                    } else {
                        showNoPermission();
                    }

                }
            });
            mCheckWlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAppContext.isRooted()) {
                        item.setWifiEnabled(!item.isWifiEnabled());
                        if (!item.isWifiEnabled()) {
                            mDeniedWlanApps.add(item);
                            Log.i("newui", "deny wifi uid = " + item.getUid());
                            mCheckWlan.setBackgroundResource(mDeniedWlanRes);
                        } else {
                            mDeniedWlanApps.remove(item);
                            Log.i("newui", "enable wifi uid = " + item.getUid());
                            mCheckWlan.setBackgroundResource(mEnabledWlanRes);
                        }
                        if (mDeniedWlanApps.size() < mApps.size() - selfAppOffset) {
                            applyWlanRule(true);
                        } else {
                            applyWlanRule(false);
                        }
                        refreshWlanSwitch();
                        mUserClicked = true;
                    } else {
                        showNoPermission();
                    }

                }

            });
            // Groups with uid -4 and this app's own group show a placeholder instead of a check
            // icon.
            if (item.getUid() == -4 || getApplicationInfo().uid == item.getUid() ) {
                mCheck.setBackgroundResource(R.drawable.noneIcon);
                mCheckWlan.setBackgroundResource(R.drawable.noneIcon);
            } else {
                mCheck.setBackgroundResource(item.isMobileEnabled() ? mEnabledMobileRes
                        : mDeniedMobileRes);
                mCheckWlan
                        .setBackgroundResource(item.isWifiEnabled() ? mEnabledWlanRes : mDeniedWlanRes);
            }
            // setOnClickListener above makes the icons clickable again, so this must run after it
            // for recycled rows to stay inert for these groups.
            if (item.getUid() == -4 || getApplicationInfo().uid == item.getUid()) {
                mCheck.setClickable(false);
                mCheckWlan.setClickable(false);
            }
            return convertView;
        }

    }
}
