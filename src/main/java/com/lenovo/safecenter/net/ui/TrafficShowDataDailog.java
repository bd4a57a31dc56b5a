/*
 * Shows a dialog-styled screen about monthly data traffic with three controls: a close label that
 * finishes it, a traffic label that opens the traffic main screen for the default SIM slot, and a
 * checkbox that flips a stored notice preference. The checkbox starts from the value held in
 * TrafficPrefs, and each click writes the new value back at once. Resume, pause, close, open and
 * toggle events are each reported to ActivityTracker.
 */
package com.lenovo.safecenter.net.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.net.traffic.TrafficPrefs;
import com.lenovo.safecenter.utils.ActivityTracker;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.sim.SimcardInfo;

public class TrafficShowDataDailog extends Activity implements View.OnClickListener {

    private TextView mClose;
    private TextView mTraffic;
    private TextView mTitle;
    private TextView mContent;
    private CheckBox mCheckBox;
    /**
     * Local mirror of the stored notice flag. onClick flips this field rather than reading the
     * CheckBox, so it must start equal to the box's checked state, as onCreate sets up.
     */
    private boolean mIsChecked;
    private TrafficPrefs mPrefs;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_dialog_showdata_traffic);
        mPrefs = TrafficPrefs.create(this);
        mIsChecked = mPrefs.isTrafficDialogNotice();
        mClose = (TextView) findViewById(R.id.close);
        mTraffic = (TextView) findViewById(R.id.traffic_main);
        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.prompt);
        mTitle.setText(R.string.traffic_show_data_traffic_title);
        mTraffic.setText(R.string.traffic_use_month_traffic);
        mClose.setText(R.string.traffic_show_data_traffic_close);
        mContent.setText(R.string.traffic_show_data_traffic_content);
        mCheckBox = (CheckBox) findViewById(R.id.cb);
        mCheckBox.setChecked(mIsChecked);
        mClose.setOnClickListener(this);
        mTraffic.setOnClickListener(this);
        mCheckBox.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.trackResume(this);
    }

    @Override
    protected void onPause() {
        ActivityTracker.trackPause(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            ActivityTracker.trackClose(this);
            finish();
        } else if (id == R.id.traffic_main) {
            Intent startIntent = new Intent();
            // The target activity is named by a class-name string, so renaming that class is not
            // caught at compile time.
            startIntent.setClassName(this, "com.lenovo.safecenter.net.ui.TrafficMainUi");
            NetMonitorManager manager = NetMonitorManager.getInstance();
            SimcardInfo info = manager.getDefaultSimcard(this, false);
            // When no default SIM is found, the extra falls back to slot 0, so the target screen
            // always receives a sim_slot value.
            if (info == null) {
                startIntent.putExtra("sim_slot", 0);
            } else {
                startIntent.putExtra("sim_slot", info.getSlot());
            }
            startActivity(startIntent);
            ActivityTracker.trackOpen(this);
            // The dialog finishes after launching the traffic screen, so pressing back there skips
            // past this dialog.
            finish();
        } else if (id == R.id.cb) {
            // Each click inverts the field and persists it immediately; starting from false, one
            // click stores true and a second click stores false.
            mIsChecked = !mIsChecked;
            mPrefs.setTrafficDialogNotice(mIsChecked);
            ActivityTracker.trackToggle(this);
        }
    }
}
