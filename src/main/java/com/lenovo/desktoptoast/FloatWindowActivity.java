/*
 * Hosts the floating window: three switch tiles for wifi, mobile data and ringtone, a "more"
 * button and the FloatWindowAKeyToAcclerate panel. Switch states are integers kept in
 * SwitchSettings under "wifi", "data" and "ringtone", where 0 means off and 1 on. Taps invert the
 * stored value and redraw the data and ringtone tiles at once. The wifi tile instead follows
 * WIFI_STATE_CHANGED broadcasts, which NetworkStateReceiver forwards to statusHandler, while
 * CONNECTIVITY_CHANGE rereads the stored data value. The "more" button flips between the switch
 * panel and the accelerate panel and stores the choice under "no_more" in the "switch_clicked"
 * preferences.
 */
package com.lenovo.desktoptoast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.floatwindow.settings.SwitchSettings;
import android.util.Log;
import com.lenovo.safecenter.R;

public class FloatWindowActivity extends Activity
        implements View.OnClickListener
{
    /**
     * Static and replaced on every onCreate, so it holds the receiver of the most recently created
     * instance. onDestroy unregisters whatever it holds at that moment.
     */
    public static FloatWindowActivity.NetworkStateReceiver receiver = null;
    private ColorStateListBuilder controller;
    private SwitchSettings floatSettings;
    private FloatWindowAKeyToAcclerate accelerateView;
    private ImageView wifiIcon;
    private ImageView ringtoneIcon;
    private ImageView dataIcon;
    private int counter = 0;
    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Mirrors the "no_more" preference: true while the accelerate panel is shown. The more-button
     * listener flips it.
     */
    boolean expanded = true;
    private Animation panelShowAnim = null;
    private Animation buttonHideAnim = null;
    private Animation buttonShowAnim;

    private Animation panelHideAnim;
    /**
     * Wifi broadcasts are ignored until the user taps the wifi tile, so until then the tile keeps
     * the stored state drawn in onCreate. Nothing here sets the flag back to true.
     */
    private boolean ignoreWifiState = true;

    private Handler statusHandler = new Handler()
    {
        public final void handleMessage(Message paramMessage)
        {
            // what 0 carries a WifiManager state in arg1. 0 (disabling) and 1 (disabled) show the
            // off icon, and 2 (enabling) and 3 (enabled) show the on icon. Any other value, such
            // as 4 (unknown), leaves the tile as it is.
            switch (paramMessage.what){
                default:
                    return;
                case 0:
                    if(FloatWindowActivity.this.ignoreWifiState)
                        return;
                    switch (paramMessage.arg1){
                        default:
                            return;
                        case 0:
                            wifiIcon.setImageResource(R.drawable.wifi_off);
                            ((TextView)FloatWindowActivity.this.findViewById(R.id.wifi_text)).setTextColor(FloatWindowActivity.this.getResources().getColor(R.color.switch_off));
                            return;
                        case 1:
                            wifiIcon.setImageResource(R.drawable.wifi_off);
                            ((TextView)FloatWindowActivity.this.findViewById(R.id.wifi_text)).setTextColor(FloatWindowActivity.this.getResources().getColor(R.color.switch_off));
                            return;
                        case 2:
                            wifiIcon.setImageResource(R.drawable.wifi_on);
                            ((TextView)findViewById(R.id.wifi_text)).setTextColor(getResources().getColor(R.color.switch_on));
                            return;
                        // Case 3 leaves the inner switch and reaches the on-icon code below it.
                        case 3:
                    }
                    wifiIcon.setImageResource(R.drawable.wifi_on);
                    ((TextView)FloatWindowActivity.this.findViewById(R.id.wifi_text)).setTextColor(FloatWindowActivity.this.getResources().getColor(R.color.switch_on));
            }
        }
    };

    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        controller = new ColorStateListBuilder(this);
        setContentView(R.layout.float_window);
        // Preferences and SwitchSettings are set up before the getSwitchState calls below, which
        // read through floatSettings.
        prefs = getApplicationContext().getSharedPreferences("switch_clicked", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        floatSettings = new SwitchSettings(this);
        this.wifiIcon = ((ImageView)findViewById(R.id.wifi_icon));
        findViewById(R.id.wifi_switch).setOnClickListener(this);
        ringtoneIcon = ((ImageView)findViewById(R.id.ringtone_icon));
        findViewById(R.id.ringtone_switch).setOnClickListener(this);
        this.dataIcon = ((ImageView)findViewById(R.id.data_icon));
        findViewById(R.id.data_switch).setOnClickListener(this);
        this.panelShowAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.panel_show);
        this.buttonHideAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_hide);
        this.panelHideAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.panel_hide);
        this.buttonShowAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_show);
        // onDestroy always stores true, so after a normal close this starts as true. That matches
        // the accelerate panel being made visible a few lines below.
        expanded = prefs.getBoolean("no_more", true);
        accelerateView = ((FloatWindowAKeyToAcclerate)findViewById(R.id.accelerate_view));
        accelerateView.setVisibility(View.VISIBLE);
        findViewById(R.id.more_button).setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View paramView)
            {
                // The icon and label are chosen from the state before the flip. While the
                // accelerate panel is showing, the tap reveals the switch panel and shows the
                // collapse icon; otherwise it shows the expand icon.
                if ( expanded) {
                    ((ImageView)FloatWindowActivity.this.findViewById(R.id.more_icon)).setImageResource(R.drawable.more_collapse);
                    ((TextView)findViewById(R.id.more_text)).setText("收起");
                    ((TextView)findViewById(R.id.more_text)).setTextColor(getResources().getColor(R.color.switch_on));
                }else{
                    ((ImageView)FloatWindowActivity.this.findViewById(R.id.more_icon)).setImageResource(R.drawable.more_expand);
                    ((TextView)findViewById(R.id.more_text)).setText("更多");
                    ((TextView)findViewById(R.id.more_text)).setTextColor(getResources().getColor(R.color.switch_off));
                }
                expanded = (!expanded);
                setAccelerateVisible(expanded);
                // commit writes synchronously, so the value is stored before the next tap or
                // onDestroy reads or overwrites it.
                prefs.edit().putBoolean("no_more", expanded).commit();
            }
        });
        // The initial wifi tile comes from the stored value (0 off, anything else on), not from
        // the radio. Later broadcasts update it only after a wifi tap.
        if ( getSwitchState(1) == 0) {
            wifiIcon.setImageResource(R.drawable.wifi_off);
            ((TextView)findViewById(R.id.wifi_text)).setTextColor(getResources().getColor(R.color.switch_off));
        }else{
            wifiIcon.setImageResource(R.drawable.wifi_on);
            ((TextView)findViewById(R.id.wifi_text)).setTextColor(getResources().getColor(R.color.switch_on));
        }

        updateDataIcon();
        updateRingtoneIcon();
        // Registered here and unregistered in onDestroy, the receiver listens to wifi state and
        // connectivity changes for the activity's whole lifetime.
        IntentFilter filter = new IntentFilter();

        if(receiver != null){
            receiver = null;
        }

        receiver = new NetworkStateReceiver();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, filter);
    }

    /**
     * true hides the switch panel and shows the acceleration view; false does the
     * reverse, each side with its own animation.
     */
    public final void setAccelerateVisible(boolean SwitcherwindowFlag)
    {

        // Needs the animations and accelerateView assigned in onCreate; before that they are null.
        if ( SwitcherwindowFlag ){
            findViewById(R.id.switch_panel).setVisibility(View.GONE);
            accelerateView.setVisibility(View.VISIBLE);
            findViewById(R.id.switch_panel).startAnimation(buttonHideAnim);
            accelerateView.startAnimation(panelShowAnim);
        }else{
            Log.i("mFloatWindowAKeyToAcclerate", SwitcherwindowFlag + "一键加速隐藏");
            accelerateView.setVisibility(View.GONE);
            findViewById(R.id.switch_panel).setVisibility(View.VISIBLE);
            findViewById(R.id.switch_panel).startAnimation(buttonShowAnim);
            accelerateView.startAnimation(panelHideAnim);
        }
    }

    protected void onDestroy()
    {
        // Resets to true, so the next window starts with the accelerate panel whatever was last
        // chosen.
        prefs.edit().putBoolean("no_more", true).commit();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void onClick(View paramView)
    {
        // Only the stored value changes here. The wifi icon waits for a WIFI_STATE_CHANGED
        // broadcast, and clearing ignoreWifiState lets the handler apply it.
        if (paramView.getId() == R.id.wifi_switch) {
            ignoreWifiState = false;
            int wifiCur = getSwitchState(1);
            int wifi = invertSwitch(wifiCur);
            floatSettings.setPreferenceInt("wifi", wifi);
        }else if (paramView.getId() == R.id.data_switch) {
            int dataCur = getSwitchState(2);
            int data = invertSwitch(dataCur);
            floatSettings.setPreferenceInt("data", data);
            // Same rule as updateDataIcon. Since invertSwitch returns only 0 or 1, one of the two
            // branches always runs.
            if (data == 1) {
                dataIcon.setImageResource(R.drawable.data_on);
                ((TextView)findViewById(R.id.data_text)).setTextColor(getResources().getColor(R.color.switch_on));
            }else if (data == 0) {
                dataIcon.setImageResource(R.drawable.data_off);
                ((TextView)findViewById(R.id.data_text)).setTextColor(getResources().getColor(R.color.switch_off));
            }
        }else if (paramView.getId() == R.id.ringtone_switch) {
            // Inverts and stores the value, then redraws through updateRingtoneIcon, which treats
            // only 1 as on.
            int ringtone = getSwitchState(3);
            ringtone = invertSwitch(ringtone);
            floatSettings.setPreferenceInt("ringtone", ringtone);
            updateRingtoneIcon();
        }
    }

    /**
     * Treats 0 as off and any other stored value as on, the reverse default of updateRingtoneIcon;
     * e.g. a stored 2 shows data on but ringtone off. The receiver also calls it on each
     * connectivity change, so it shows the stored preference, not the actual connection.
     */
    private void updateDataIcon() {
        int currentData = getSwitchState(2);
        if (currentData==0) {
            dataIcon.setImageResource(R.drawable.data_off);
            ((TextView)findViewById(R.id.data_text)).setTextColor(getResources().getColor(R.color.switch_off));
        }else{
            dataIcon.setImageResource(R.drawable.data_on);
            ((TextView)findViewById(R.id.data_text)).setTextColor(getResources().getColor(R.color.switch_on));
        }
    }

    private void updateRingtoneIcon() {
        if ( getSwitchState(3)==1) {
            ringtoneIcon.setImageResource(R.drawable.ringtone_on);
            ((TextView)findViewById(R.id.ringtone_text)).setTextColor(getResources().getColor(R.color.switch_on));
        }else{
            ringtoneIcon.setImageResource(R.drawable.ringtone_off);
            ((TextView)findViewById(R.id.ringtone_text)).setTextColor(getResources().getColor(R.color.switch_off));
        }
    }

    /**
     * Maps 1 to "wifi", 2 to "data" and 3 to "ringtone". Any other item returns 0, which every
     * caller reads as off.
     */
    private int getSwitchState(int item)
    {
        int status = 0;
        switch (item){
            default:
                break;
            case 1:
                status = floatSettings.getPreferenceInt("wifi");
                break;
            case 2:
                status = floatSettings.getPreferenceInt("data");
                break;
            case 3:
                status = floatSettings.getPreferenceInt("ringtone");
                break;
        }
        return status;
    }

    /**
     * Returns 1 only for 0. A 1 falls through to the final return 0, and any other value also
     * gives 0; e.g. 7 gives 0.
     */
    private static int invertSwitch(int paramInt)
    {
        switch (paramInt){
            default:
                return 0;
            case 0:
                return 1;
            case 1:
        }
        return 0;
    }

    /**
     * Broadcasts arrive on the main thread. Wifi changes are posted through statusHandler so they
     * pass the ignoreWifiState check, while connectivity changes redraw the data tile directly.
     */
    private final class NetworkStateReceiver extends BroadcastReceiver
    {
        private NetworkStateReceiver()
        {
        }

        public final void onReceive(Context paramContext, Intent paramIntent)
        {
            String action = paramIntent.getAction();
            int wifiState;

            if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
                // If the extra is missing the default 0 is used, which the handler shows as off.
                wifiState = paramIntent.getIntExtra("wifi_state", 0);
                Message statusMessage = new Message();
                statusMessage.what = 0;
                statusMessage.arg1 = wifiState;
                FloatWindowActivity.this.statusHandler.sendMessage(statusMessage);
            }
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                FloatWindowActivity.this.updateDataIcon();
            }
        }
    }
}
