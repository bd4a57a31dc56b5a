/*
 * Settings screen with three toggles and a whitelist entry: one starts or stops
 * FloatWindowBackService, one shows or hides a data-flow overlay through broadcasts, and one fixes
 * that overlay in place. The service toggle keeps its state in the FloatWindow_states preferences,
 * where true means off. The other two read and write NetStatusPrefs and broadcast the new state.
 * The fixed-widget button is clickable only while data flow is on, and each toggle sets its button
 * background to match what it stored.
 */
package com.lenovo.desktoptoast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lenovo.safecenter.utils.ActivityTracker;
import zenderen.modulelib.netstatus.NetStatusPrefs;
import com.lenovo.safecenter.R;

public class FloatWindowSettingActivity extends Activity implements View.OnClickListener {
    private ImageButton switchButton;
    private ImageButton mDataflow;
    private ImageButton mFixedWidget;
    private SharedPreferences share;
    /**
     * Read from preferences on each service-toggle click; a true value there means the service is
     * off, so the click turns it on.
     */
    private boolean isFloatwindowOn;
    /**
     * Supplies the title text color in onCreate and again when the whitelist entry is clicked.
     */
    private ColorStateListBuilder themeColorProvider;

    /**
     * Sets each button's background from stored state so the screen shows the current settings;
     * nothing is saved here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.float_window_setting);

        themeColorProvider = new ColorStateListBuilder(getBaseContext());

        findViewById(R.id.back_button).setOnClickListener(this);

        switchButton = (ImageButton) findViewById(R.id.float_window_switch);
        switchButton.setOnClickListener(this);

        mDataflow = (ImageButton) findViewById(R.id.data_flow_switch);
        mDataflow.setOnClickListener(this);

        mFixedWidget = (ImageButton) findViewById(R.id.fixed_widget_switch);
        mFixedWidget.setOnClickListener(this);

        findViewById(R.id.whitelist_entry)
                .setOnClickListener(this);

        /**悬浮窗开关按钮背景按保存的状态设置 (true: 关闭)*/
        switchButton.setBackgroundResource(getSharedPreferences("FloatWindow_states", 0).getBoolean("FLOATWINDOW_STATE_SWITCH", true) ? R.drawable.switch_off : R.drawable.switch_on);

        //dataflow floatwindow
        boolean isRunningFlow = NetStatusPrefs.getNetStatus(this);
        // While data flow is off, the fixed-widget button is made unclickable, matching how
        // onClick toggles it.
        if (isRunningFlow) {
            mDataflow.setBackgroundResource(R.drawable.switch_on);
            mFixedWidget.setClickable(true);
        } else {
            mDataflow.setBackgroundResource(R.drawable.switch_off);
            mFixedWidget.setClickable(false);
        }
        //fixwidget floatwindow
        boolean isTraffOnPreState = NetStatusPrefs.getNetImmoveStatus(this);
        if (isTraffOnPreState) {
            mFixedWidget.setBackgroundResource(R.drawable.switch_on);
        } else {
            mFixedWidget.setBackgroundResource(R.drawable.switch_off);
        }

        ((TextView) findViewById(R.id.title_text)).setTextColor(themeColorProvider.buildColorStateList());
    }

    /**
     * Dispatches on the clicked view's id; each toggle reads the stored state, flips it and
     * updates the button to match.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            finish();
        } else if (v.getId() == R.id.float_window_switch) {
            // Preferences are read again on every click, so the toggle follows the stored value
            // rather than the button's look.
            share = getSharedPreferences("FloatWindow_states", 0);
            isFloatwindowOn = share.getBoolean("FLOATWINDOW_STATE_SWITCH", true);
            if (isFloatwindowOn) {
                /**保存开关状态,启动后台服务,并设置按钮背景*/
                SharedPreferences.Editor FloatWindowEditor = share.edit();
                // Stores false, meaning on, and commits synchronously before the service starts.
                FloatWindowEditor.putBoolean("FLOATWINDOW_STATE_SWITCH", false);
                FloatWindowEditor.commit();

                Intent intent = new Intent(this, FloatWindowBackService.class);
                // The start and stop requests use the same intent; the service's onStartCommand
                // does not read the action.
                intent.setAction("com.lenovo.desktoptoast.BackService.createFloatWindow");
                /**启动后台服务*/
                startService(intent);

                switchButton.setBackgroundResource(R.drawable.switch_on);
            } else {
                /**保存开关状态,关闭后台服务,并设置按钮背景*/
                SharedPreferences.Editor FloatWindowEditor = share.edit();
                // Stores true, meaning off, before the service is stopped.
                FloatWindowEditor.putBoolean("FLOATWINDOW_STATE_SWITCH", true);
                FloatWindowEditor.commit();

                Intent intent = new Intent(this, FloatWindowBackService.class);
                intent.setAction("com.lenovo.desktoptoast.BackService.createFloatWindow");
                /**关闭后台服务*/
                stopService(intent);

                switchButton.setBackgroundResource(R.drawable.switch_off);
            }
        } else if (v.getId() == R.id.data_flow_switch) {
            // The data-flow toggle flips the stored NetStatusPrefs status and broadcasts the new
            // visibility as a View constant.
            boolean isOnPreState = NetStatusPrefs.getNetStatus(this);
            if (isOnPreState) {
                //pause
                Intent data = new Intent("com.lenovo.safecenter.FLOW_VISIBILITY");
                data.putExtra("com.lenovo.safecenter.FLOW_VISIBILITY.VISIBILITY", View.GONE);
                sendBroadcast(data);
                // update status and UI
                NetStatusPrefs.setNetStatus(this, false);
                ActivityTracker.setDataFlowEnabled(false, this);
                mDataflow.setBackgroundResource(R.drawable.switch_off);
                mFixedWidget.setClickable(false);
            } else {
                //start
                Intent data = new Intent("com.lenovo.safecenter.FLOW_VISIBILITY");
                data.putExtra("com.lenovo.safecenter.FLOW_VISIBILITY.VISIBILITY", View.VISIBLE);
                sendBroadcast(data);
                // update status and UI
                NetStatusPrefs.setNetStatus(this, true);

                // Turning data flow on sends the stored fixed flag again, so the overlay picks up
                // the fixed state saved while it was off.
                boolean flowFixedFlagReal = NetStatusPrefs.getNetImmoveStatus(this);
                //data flow fix
                Intent intent = new Intent("com.lenovo.safecenter.FLOW_FIX");
                intent.putExtra("com.lenovo.safecenter.FLOW_FIX.FIX", flowFixedFlagReal);
                sendBroadcast(intent);

                ActivityTracker.setDataFlowEnabled(true, this);
                mDataflow.setBackgroundResource(R.drawable.switch_on);
                // The fixed-widget button becomes clickable again only in this branch, pairing
                // with the disable in the off branch.
                mFixedWidget.setClickable(true);
            }
        } else if (v.getId() == R.id.fixed_widget_switch) {
            // The new fixed flag is broadcast before it is stored; this button only takes clicks
            // while data flow is on.
            boolean istraffOnPreState = NetStatusPrefs.getNetImmoveStatus(this);
            if (istraffOnPreState) {
                //pause
                Intent intent = new Intent("com.lenovo.safecenter.FLOW_FIX");
                intent.putExtra("com.lenovo.safecenter.FLOW_FIX.FIX", false);
                sendBroadcast(intent);
                // update status and UI
                NetStatusPrefs.setNetImmoveStatus(this, false);
                mFixedWidget.setBackgroundResource(R.drawable.switch_off);
            } else {
                //start
                Intent intent = new Intent("com.lenovo.safecenter.FLOW_FIX");
                intent.putExtra("com.lenovo.safecenter.FLOW_FIX.FIX", true);
                sendBroadcast(intent);
                // update status and UI
                NetStatusPrefs.setNetImmoveStatus(this, true);
                mFixedWidget.setBackgroundResource(R.drawable.switch_on);
            }
        } else if (v.getId() == R.id.whitelist_entry) {
            ((TextView) findViewById(R.id.title_text)).setTextColor(themeColorProvider.buildColorStateList());
            findViewById(R.id.whitelist_entry_layout).setBackgroundResource(R.drawable.whitelist_entry_background);
            // Opens the whitelist screen through an implicit action, so whichever activity handles
            // that action is launched.
            Intent intent = new Intent();
            intent.setAction("com.lenovo.safecenter.action.START_PERFWHITELISTACTIVITY");
            startActivity(intent);
        }
    }
}
