/*
 * Shows a data-usage alert for one SIM slot and gives the user 20 seconds to choose between
 * keeping mobile data on and turning it off. A worker thread started on the first resume ticks
 * once per second and posts each tick to countdownHandler, so the main thread redraws the
 * remaining seconds. The click handler and that thread share the static flag read through
 * getDismissFlag. A click sets the flag and ends the countdown early. If the time runs out with
 * the flag still unset, the thread sets it itself, turns mobile data off unless keep was chosen,
 * and closes the activity.
 */
package com.lenovo.safecenter.net.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ActivityTracker;

import zenderen.modulelib.netmonitor.NetMonitorManager;

public class TrafficDailog extends Activity implements View.OnClickListener {
    /**
     * -1 means no decision yet and 1 means the dialog was answered or timed out; because it is
     * static, it is the value the countdown thread polls.
     */
    private static int sFlag = -1;
    private int elapsedSeconds = 0;
    private final int maxSeconds = 20;
    private int simSlot;
    private ConnectivityManager connectivityManager;
    private TextView keepButton;
    private TextView countdownView;
    private TextView messageView;
    private LinearLayout containerLayout;
    private String simMessage;
    private String messageTemplate;
    private String simPrefix;
    /**
     * Built with the no-argument constructor while the activity is created, so it runs on the main
     * looper and may touch views; after 5 ticks it shows 20 - 5 = 15.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == R.id.countdownButton) {
                countdownView.setText(String.format(getString(R.string.countdownFormat), Integer.valueOf(maxSeconds - elapsedSeconds)));
            }
        }
    };
    private boolean keepMobileData = false;
    private boolean countdownStarted = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trafficDialog);
        // Reset on every creation so that a 1 left by an earlier dialog does not stop this
        // countdown at its first check.
        sFlag = -1;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        simSlot = getIntent().getIntExtra("sim_slot", 0);
        messageTemplate = getString(R.string.trafficAlertMessage);
        simPrefix = getString(R.string.simCardPrefix);
        NetMonitorManager instance = NetMonitorManager.getInstance();
        // Slot 0 is named SIM 1 only when net monitoring is supported, otherwise no SIM is named;
        // any other slot is labelled SIM 2.
        if (simSlot == 0) {
            if (!instance.isNetMonitorSupported(this)) {
                simMessage = String.format(messageTemplate, "");
            } else {
                simMessage = String.format(messageTemplate, simPrefix + "1");
            }
        } else {
            simMessage = String.format(messageTemplate, simPrefix + "2");
        }
        containerLayout = (LinearLayout) findViewById(R.id.dialogContainer);
        containerLayout.setVisibility(8);
        keepButton = (TextView) findViewById(R.id.keepButton);
        countdownView = (TextView) findViewById(R.id.countdownButton);
        messageView = (TextView) findViewById(R.id.messageText);
        // Starts at 20, the same as maxSeconds, before the first tick arrives.
        countdownView.setText(String.format(getString(R.string.countdownFormat), Integer.valueOf(20)));
        messageView.setText(simMessage);
        keepButton.setOnClickListener(this);
        countdownView.setOnClickListener(this);
    }

    protected void onResume() {
        super.onResume();
        ActivityTracker.trackResume(this);
        // Counts down once per second; if nothing was chosen meanwhile, mobile data is turned off.
        // One countdown runs per dialog, so a later resume does not start a second one.
        if (countdownStarted) {
            return;
        }
        countdownStarted = true;
        new Thread() {
            public final void run() {
                while (elapsedSeconds < maxSeconds) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Only this thread changes elapsedSeconds. The flag is checked after each
                    // tick, so a click ends the loop within about a second; an interrupted sleep
                    // is only logged and the tick still counts.
                    elapsedSeconds++;
                    countdownHandler.sendMessage(countdownHandler.obtainMessage(R.id.countdownButton));
                    if (getDismissFlag() != -1) {
                        return;
                    }
                }
                // Reached after all 20 ticks; the flag is checked again because a click can land
                // after the last check inside the loop.
                if (getDismissFlag() == -1) {
                    markDismissed();
                    if (!keepMobileData) {
                        getSystemService(TelephonyManager.class).setDataEnabled(false);
                    }
                    finish();
                }
            }
        }.start();
    }

    protected void onPause() {
        ActivityTracker.trackPause(this);
        super.onPause();
    }

    public void onClick(View v) {
        // Both buttons set the flag before finishing, so the countdown thread returns at its next
        // check instead of acting again; the countdown view also turns data off at once.
        int id = v.getId();
        if (id == R.id.keepButton) {
            keepMobileData = true;
            ActivityTracker.onKeepData(this);
        } else if (id == R.id.countdownButton) {
            keepMobileData = false;
            getSystemService(TelephonyManager.class).setDataEnabled(false);
            ActivityTracker.onCancelData(this);
        }
        sFlag = 1;
        finish();
    }

    public static void markDismissed() {
        sFlag = 1;
    }

    public static int getDismissFlag() {
        return sFlag;
    }
}
