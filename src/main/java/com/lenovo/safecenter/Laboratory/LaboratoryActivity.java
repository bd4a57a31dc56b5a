/*
 * Shows a grid of feature tiles, each backed by a GridViewItem, and routes taps to the matching
 * screen, switch or installed package. init builds the item list and installs a fresh MyAdapter.
 * The list holds fixed features first, then features gated by API level or by an installed
 * package, then external packages enabled in the laboratory_otherakp preferences. init runs on
 * create, on every resume and on some observer notifications. Tiles with flag 1 keep their on/off
 * state in Settings.System, while flag 0 tiles keep it in the external package's own
 * SharedPreferences. Password-protected tiles go through showPwdDialog, which uses mHandler to
 * toggle the soft keyboard after the dialog opens.
 */
package com.lenovo.safecenter.Laboratory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.AppRecordStore;
import com.lenovo.safecenter.adapter.ContextHolder;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.support.GridViewItem;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.ActivityStack;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.utils.TrackEvent;
import com.lenovo.safecenter.utils.WflUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class LaboratoryActivity extends Activity implements Observer {
    /**
     * Snapshot of every entry in otherAPK_sp, keyed by package name; init adds a tile only for
     * keys whose value is true.
     */
    Map<String, Boolean> apps;
    GridView gv;
    MyAdapter myAdapter;

    /**
     * Replaced with a new list on each init call; click listeners capture only a position, so they
     * index into whichever list is current when they fire.
     */
    List<GridViewItem> gridViewItems;
    GridViewItem gvi;
    /**
     * Set only while getApp reads another package's preferences, then cleared to null again.
     */
    Context otherContext;
    SharedPreferences otherAPK_sp;
    AppRecordStore di;
    String message;
    /**
     * Null whenever no password dialog is pending; every button and dismiss path resets it, so the
     * next showPwdDialog call builds a new dialog bound to the tapped position.
     */
    CustomDialog inputPWDD;

    private ZendeRenObservable mZendeRenObservable;

    /**
     * Created on the activity's thread, so the delayed message from showPwdDialog is handled on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent 500 ms after the password dialog is shown, so the keyboard toggle happens
                // once the dialog's input field is on screen.
                case 1:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
            }
        }
    };

    /**
     * Acts on the first battery-changed broadcast it gets and then unregisters itself, so each
     * registration produces at most one dialog.
     */
    public BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);

                // Integer percentage; for example level 45 with scale 50 gives 45 * 100 / 50 = 90,
                // which leads to the reboot dialog because it is above 10.
                int ipercent = level * 100 / scale;                // 得到电池的当前剩余电量百分比
                if (ipercent <= 10) {
                    showDialog();
                } else {
                    // Always passes guest_mode_on true and child_mode_on false, so the dialog
                    // shows the opening text and its yes button sends guest_mode_on false.
                    showRebootDialog(true, false);
                }

                unregisterReceiver(mBatteryInfoReceiver);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.laboratory_main);
        // Registers for ZendeRenObservable notifications handled in update; onDestroy removes the
        // registration again.
        mZendeRenObservable = ZendeRenObservable.get(getApplicationContext());
        mZendeRenObservable.addObserver(this);
        gv = (GridView) findViewById(R.id.gridView1);
        di = new AppRecordStore(new ContextHolder(getApplicationContext()));
        // onResume calls init again right after this, so the grid is built twice when the activity
        // starts.
        init();
    }

    private void init() {
        TextView topBar = (TextView) findViewById(R.id.txt_title);
        topBar.setText(R.string.laboratory);
        // Holds one boolean per external package name, plus the shared "pwd" flag read in getApp.
        otherAPK_sp = getSharedPreferences("laboratory_otherakp", MODE_PRIVATE);

        gridViewItems = new ArrayList<GridViewItem>();
        //儿童模式
        gvi = new GridViewItem(getString(R.string.child_mode), this.getResources().getDrawable(R.drawable.lab_child_icon),
                getString(R.string.child_mode_message), false, 1, "com.lenovo.safecenter.view.ForbiddenApplication",
                "child_mode_on", true);
        gridViewItems.add(gvi);
        //客座模式
        gvi = new GridViewItem(getString(R.string.guest_mode), this.getResources().getDrawable(R.drawable.lab_guest_icon),
                getString(R.string.guest_mode_message), false, 1, "com.lenovo.safecenter.view.GuestModeSet",
                "guest_mode_on", true);
        gridViewItems.add(gvi);
        //变脸
        SharedPreferences sp2 = getSharedPreferences("contract_seetings", MODE_PRIVATE);
        // Picks the change-face tile icon: "1" selects the hidden icon, and any other value,
        // including a missing key, selects the normal one.
        String contractimg = sp2.getString("changeimg", "");
        String changNameTitle = ActivityStack.getValue("changeNametitle", this);
        // An empty stored title or content falls back to the built-in string resource.
        if (changNameTitle.equals("")) {
            changNameTitle = getString(R.string.changedes_title);
        }
        String changNameContent = ActivityStack.getValue("changeNamecontent", this);
        if (changNameContent.equals("")) {
            changNameContent = getString(R.string.changedes_content);
        }
        if (contractimg.equals("0")) {
            gvi = new GridViewItem(changNameTitle, this.getResources().getDrawable(R.drawable.safemode_icon),
                    changNameContent, false, 1, "com.lenovo.safecenter.safemode.SofeModeMain", null, true);
        } else if (contractimg.equals("1")) {
            gvi = new GridViewItem(changNameTitle, this.getResources().getDrawable(R.drawable.safemode_hide),
                    changNameContent, false, 1, "com.lenovo.safecenter.safemode.SofeModeMain", null, true);
        } else {
            gvi = new GridViewItem(changNameTitle, this.getResources().getDrawable(R.drawable.safemode_icon),
                    changNameContent, false, 1, "com.lenovo.safecenter.safemode.SofeModeMain", null, true);
        }
        gridViewItems.add(gvi);
        //安全支付
        int currentapiVersion = Build.VERSION.SDK_INT;
        // The safe-payment tile is offered only on API level 14 and above.
        if (currentapiVersion >= 14) {
            gvi = new GridViewItem(getString(R.string.safepayment), this.getResources().getDrawable(R.drawable.safepayment_icon),
                    getString(R.string.safepayment_message), false, 1, "com.lenovo.safecenter.SafePaymentActivity", null, false);
            gridViewItems.add(gvi);
        }
        //云备份
        if (isAppExistence("com.lenovo.leos.cloud.sync")) {
            gvi = new GridViewItem(getString(R.string.safe_sync), getString(R.string.safe_sync_message),
                    this.getResources().getDrawable(R.drawable.yun_backup), "com.lenovo.leos.cloud.sync", 0, false);
            gridViewItems.add(gvi);
        }
        //引擎与密码
        gvi = new GridViewItem(getString(R.string.update_and_pwd), this.getResources().getDrawable(R.drawable.updateandpassword_icon),
				refreshDetailUpdateAndpassword(), false, 1, "com.lenovo.safecenter.updateAndPassword", null, false);
        gridViewItems.add(gvi);

        //其他APK
        apps = (Map<String, Boolean>) otherAPK_sp.getAll();
        Set<String> set = apps.keySet();
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            String app = iterator.next();
            Log.i("ydp", "map app:" + app);
            if (apps.get(app)) {
                getApp(app);
            }
        }
        // Each init call installs a new adapter over the freshly built list, replacing the grid's
        // previous contents.
        myAdapter = new MyAdapter();
        gv.setAdapter(myAdapter);
    }

    /**
     * Adds a flag 0 tile for an installed package, using its label, its icon and the
     * SharedPreferences file named package name plus "appinfo" inside that package's own context.
     * A package that cannot be found is logged and skipped, so it never appears in the grid.
     */
    private void getApp(String pkgName) {
        try {
            Log.i("ydp", "pkgName:" + pkgName);
            ApplicationInfo mAppInfo = getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            String app_name = mAppInfo.loadLabel(getPackageManager()).toString();
            otherContext = createPackageContext(pkgName, 0);
            Log.i("ydp", "otherContext.getPackageName:" + otherContext.getPackageName());
            Log.i("ydp", "otherContext:" + otherContext);
            SharedPreferences sharedPreferences = otherContext.getSharedPreferences(pkgName + "appinfo", MODE_PRIVATE);
            Log.i("ydp", "sharedPreferences:" + sharedPreferences);
            // The password requirement comes from the single "pwd" key in otherAPK_sp, so it is
            // the same for every external tile.
            gridViewItems.add(new GridViewItem(getApplicationContext(), app_name, mAppInfo.loadIcon(getPackageManager()), sharedPreferences, pkgName, 0, otherAPK_sp.getBoolean("pwd", false)));
            otherContext = null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the stored password is exactly 6 characters long. A correct entry starts
     * the tile's action; an empty entry shows a toast; a wrong entry opens showErrorDialog, which
     * can call back here.
     */
    private void showPwdDialog(final int position) {
        int safedigit = Const.getPassword().length();
        if (safedigit == 6) {
            View view = LayoutInflater.from(this).inflate(R.layout.input_password, null);
            ((LinearLayout) view.findViewById(R.id.input_bottom_layout)).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.txt_message)).setText(R.string.input_privacy_pwd);
            final EditText edit = (EditText) view.findViewById(R.id.edt_input_pwd);
            // Captured once when the dialog is built, so the comparison uses the password as it
            // was at that moment.
            final String password = Const.getPassword();
            // If a dialog is still pending, it is reused together with the position it was built
            // for, and only shown again if it is hidden.
            if (inputPWDD == null) {
                inputPWDD = new CustomDialog.DialogBuilder(this).setTitle(R.string.input_pwd)
                        .setCustomView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String newPwd = edit.getText().toString();
                                if (newPwd.equals(password)) {
                                    Intent i = new Intent(gridViewItems.get(position).getAction());
                                    // Only the safe-mode screen is pinned to this package and
                                    // receives the password as the "pwd" extra.
                                    if (gridViewItems.get(position).getAction().equals("com.lenovo.safecenter.safemode.SofeModeMain")) {
                                        i.setPackage(getPackageName());
                                        i.putExtra("pwd", Const.getPassword());
                                    }
                                    startActivity(i);
                                    inputPWDD = null;
                                } else {
                                    if (newPwd.length() == 0) {
                                        Toast.makeText(LaboratoryActivity.this, R.string.error_tips_null, Toast.LENGTH_SHORT).show();
                                        inputPWDD = null;
                                    } else {
                                        showErrorDialog(position);
                                        inputPWDD = null;
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                inputPWDD = null;
                            }
                        })
                        .create();
            }
            // Resets the field when the dialog is dismissed in any way, including back press, so a
            // stale dialog is never reused.
            inputPWDD.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    inputPWDD = null;
                }
            });
            if (!inputPWDD.isShowing()) {
                inputPWDD.show();
            }
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    /**
     * Its OK button reopens the password prompt for the same position; cancel simply closes it.
     */
    private void showErrorDialog(final int position) {
        new CustomDialog.DialogBuilder(this).setTitle(R.string.pwd_error)
                .setMessage(R.string.pwd_error_tips)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showPwdDialog(position);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Launches the first activity that answers ACTION_MAIN in the given package. An unknown
     * package or an empty query result throws, and the catch below turns that into a toast.
     */
    private void RunApp(String packageName) {
        try {
            PackageInfo pi = this.getPackageManager().getPackageInfo(packageName, 0);

            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = this.getPackageManager().queryIntentActivities(resolveIntent, 0);
            // Throws NoSuchElementException when the package has no ACTION_MAIN activity, which
            // the catch below handles.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(packageName1, className);
                intent.setComponent(cn);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.run_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        Log.i("ydp", "onResume");
        // Rebuilding here makes switch states, the update text and the external tiles reflect
        // changes made on other screens.
        init();
        TrackEvent.trackResume(this);
        super.onResume();

    }

    @Override
    protected void onPause() {
        TrackEvent.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the registration made in onCreate.
        mZendeRenObservable.deleteObserver(this);
        super.onDestroy();
    }

    /**
     * Informational dialog shown when the battery is at or below 10 percent; both of its callbacks
     * do nothing.
     */
    private void showDialog() {
        new CustomDialog.DialogBuilder(this)
                .setTitle(R.string.info)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.not_change_guest)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    }
                })
                .show();
    }

    /**
     * When child_mode_on is true its message wins; otherwise the text says guest mode will be
     * opened or closed, depending on guest_mode_on. Yes starts the guest mode service with
     * guest_mode_on inverted and child_mode_on passed through unchanged.
     */
    public void showRebootDialog(final boolean guest_mode_on, final boolean child_mode_on) {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
        builder.setTitle(R.string.info);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        if (child_mode_on) {
            builder.setMessage(R.string.reboot_info);
        } else {
            if (!guest_mode_on) {
                builder.setMessage(getString(R.string.close) + getString(R.string.guest_mode) + getString(R.string.hide_sms_info) + getString(R.string.hide_sms_info2));
            } else {
                builder.setMessage(getString(R.string.open) + getString(R.string.guest_mode) + getString(R.string.hide_sms_info) + getString(R.string.hide_sms_info1));
            }
        }
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("com.lenovo.guestmodeservice");
                intent.putExtra("guest_mode_on", !guest_mode_on);
                intent.putExtra("child_mode_on", child_mode_on);
                startService(intent);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.show();
    }

    /**
     * Renders gridViewItems without view reuse, and wires both the switch and the whole tile to
     * actions that depend on the item's flag.
     */
    class MyAdapter extends BaseAdapter {
        TextView title;
        ImageView icon;
        TextView message;
        CheckBox btn;
        LayoutInflater inflater;

        public MyAdapter() {
            inflater = getLayoutInflater();
        }

        public int getCount() {
            return gridViewItems.size();
        }

        /**
         * getItem and getItemId return constants; every caller here reads gridViewItems by
         * position directly.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new row is inflated on every call, so convertView is never reused.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.laboratory_grid_item, null);
            title = (TextView) convertView.findViewById(R.id.item_appName);
            title.setText(gridViewItems.get(position).getTitle());
            icon = (ImageView) convertView.findViewById(R.id.item_icon);
            icon.setImageDrawable(gridViewItems.get(position).getIcon());
            message = (TextView) convertView.findViewById(R.id.item_appMessage);
            message.setText(gridViewItems.get(position).getMessage());
            btn = (CheckBox) convertView.findViewById(R.id.item_btn);
            // Flag 0 tiles show the item's own switch state; flag 1 tiles read the Settings.System
            // integer named by getSwitchName, where 1 means on and a missing value counts as 0.
            // Tiles without a switch hide it and keep their message; tiles with a switch hide the
            // message instead.
            if (gridViewItems.get(position).getFlag() == 0) { //基于SharedPreferences，依赖型APK的开关标志
                if (gridViewItems.get(position).isHaveBtn()) {
                    message.setVisibility(View.GONE);
                    if (gridViewItems.get(position).getBtn()) {
                        btn.setChecked(true);

                    } else {
                        btn.setChecked(false);
                    }

                } else {
                    btn.setVisibility(View.GONE);
                }

            } else if (gridViewItems.get(position).getFlag() == 1) {
                if (gridViewItems.get(position).isHaveBtn()) {
                    message.setVisibility(View.GONE);
                    if (Settings.System.getInt(getContentResolver(), gridViewItems.get(position).getSwitchName(), 0) == 1) {
                        btn.setChecked(true);
                    } else {
                        btn.setChecked(false);
                    }

                } else {
                    btn.setVisibility(View.GONE);
                }
            }
            // Flag 0 tiles flip the "switch" boolean in the external package's preferences. Flag 1
            // tiles only start DialogActivity with a style number, or the password setup screen,
            // and leave the setting itself to those screens.
            btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Log.i("ydp", "in the btn listener");
                    if (gridViewItems.get(position).getFlag() == 0) { //基于SharedPreferences，依赖型APK的开关标志
                        // The state is read again from the preferences rather than from the
                        // checkbox, so the stored value decides which way the switch flips.
                        if (gridViewItems.get(position).getSp().getBoolean("switch", false)) {
                            btn.setChecked(false);
                            gridViewItems.get(position).getSp().edit().putBoolean("switch", false).commit();
                        } else {
                            btn.setChecked(true);
                            gridViewItems.get(position).getSp().edit().putBoolean("switch", true).commit();
                        }
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // On means turning off: the child or guest switch starts DialogActivity
                        // with style 2 or 5, with no password check.
                        if (Settings.System.getInt(getContentResolver(), gridViewItems.get(position).getSwitchName(), 0) == 1) {

                            btn.setChecked(false);
                            if (gridViewItems.get(position).getSwitchName().equals("child_mode_on")) {
                                Intent i = new Intent("com.lenovo.safecenter.view.DialogActivity");
                                i.putExtra("style", 2);
                                startActivity(i);
                            }
                            if (gridViewItems.get(position).getSwitchName().equals("guest_mode_on")) {
                                Intent i = new Intent("com.lenovo.safecenter.view.DialogActivity");
                                i.putExtra("style", 5);
                                startActivity(i);
                            }
                        } else {
                            btn.setChecked(true);
                            if (gridViewItems.get(position).getSwitchName().equals("child_mode_on")) {
                                // Turning child or guest mode on needs a password; without one,
                                // the password setup screen opens with a key naming the requested
                                // switch.
                                if (Const.hasPassword()) {
                                    Intent i = new Intent("com.lenovo.safecenter.view.DialogActivity");
                                    i.putExtra("style", 1);
                                    startActivity(i);
                                } else {
                                    WflUtils.startSettingPasswordActivity(getApplicationContext(), "switch_child_mode");
                                }
                            }
                            if (gridViewItems.get(position).getSwitchName().equals("guest_mode_on")) {
                                if (Const.hasPassword()) {
                                    Intent i = new Intent("com.lenovo.safecenter.view.DialogActivity");
                                    i.putExtra("style", 4);
                                    startActivity(i);
                                } else {
                                    WflUtils.startSettingPasswordActivity(getApplicationContext(), "switch_guest_mode");
                                }
                            }
                        }
                        // Redraws rows from the stored state, so the checkbox shows the setting
                        // even if the launched screen leaves it unchanged.
                        myAdapter.notifyDataSetChanged();
                    }
                }
            });
            // A tap on the tile itself opens it: flag 0 tiles launch their package, and flag 1
            // tiles start their action, asking for the password first when isPwd is set.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (gridViewItems.get(position).getFlag() == 0) {
                        // A password-protected flag 0 tile does nothing when tapped.
                        if (!gridViewItems.get(position).isPwd()) {
                            RunApp(gridViewItems.get(position).getPkgName());
                            Log.i("ydp", "in the view listener");
                        }
                    } else {
                        if (gridViewItems.get(position).isPwd()) {
                            if (Const.hasPassword()) {
                                showPwdDialog(position);
                            } else {
                                // With no password set yet, the password setup screen opens and is
                                // given the tile's action.
                                WflUtils.startSettingPasswordActivity(getApplicationContext(), gridViewItems.get(position).getAction());
                            }
                        } else {
                            Intent mIntent = new Intent(gridViewItems.get(position).getAction());
                            startActivity(mIntent);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Integer) {
            switch ((Integer) data) {
                case 0:
                case 1:
                case 11:
                    init();
                    break;
                case 5:
                    // myAdapter is created in init, which onCreate calls before any notification
                    // can arrive here.
                    myAdapter.notifyDataSetChanged();
                    break;
                case 6:
                    myAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Builds the update-and-password tile message from state held in Const. The order is checked:
     * an update in progress, then a new version available, then all versions current, then never
     * updated (time 0), and finally the age of the last update.
     */
    private String refreshDetailUpdateAndpassword() {
        String message = null;
        // The tile counts as updating if any of the first three flags is set.
        boolean isUpdatingLab = Const.is_UpdateLabing[0] || Const.is_UpdateLabing[1] || Const.is_UpdateLabing[2];
        if (isUpdatingLab) { // 更新中
            message = getString(R.string.is_updating_lab_note_text);
        } else if (Const.hasNewVersionLab()) { // 有新版本
            message = getString(R.string.has_new_update_lab_note_text);
        } else if (Const.isAllNewVersionLab()) { // 已经是最新版本
            message = getString(R.string.is_lab_new_version);
        } else if (Const.getLastUpdateLabTime() == 0) { // 还没更新过
            message = getString(R.string.never_updated_text);
        } else { // 时间超长
            long updateTime = Const.getLastUpdateLabTime();
            // The long literals keep the arithmetic in 64 bits; 30 days is 2,592,000,000 ms, which
            // would overflow a 32-bit int.
            long timeM = 1000L * 60L * 60L * 24L * 30L;
            long timeX = 1000L * 60L * 60L * 24L * 10L;
            long sub = System.currentTimeMillis() - updateTime;
            // For example, a last update 15 days ago gives sub of about 1,296,000,000 ms. That is
            // above the 10-day 864,000,000 ms but below the 30-day limit, so the message says 10
            // days.
            if (sub > timeM) {
                message = String.format(getString(R.string.has_nday_no_update_note_text), 30);
            } else if (sub > timeX) {
                message = String.format(getString(R.string.has_nday_no_update_note_text), 10);
            } else {
                // Under 10 days the message shows the last update date as yyyy-MM-dd instead of an
                // age.
                message = getString(R.string.update_at_text)
                        + " " + WflUtils.convertLongTime2DateFormat(updateTime, new SimpleDateFormat("yyyy-MM-dd"));
            }
        }
        return message;
    }
    /**
     * Returns true when the package manager knows the package; a lookup failure is logged and
     * turned into false.
     */
    boolean isAppExistence(String pkgName){
		  PackageInfo packageInfo;
	        try {
	            packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
	        } catch (PackageManager.NameNotFoundException e) {
	            packageInfo = null;
	            e.printStackTrace();
	        }
	        return packageInfo != null;
	}
}
