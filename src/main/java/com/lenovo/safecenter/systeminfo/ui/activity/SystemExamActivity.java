/*
 * Shows a device-information screen with two tabs that switch either by tapping a tab header or by
 * a horizontal fling anywhere on the window. onCreate builds a five-entry list (CPU, storage, OS,
 * platform, kernel) from helper singletons and registers a battery receiver. Each battery
 * broadcast is turned into one more list entry and posted to a handler, which inserts it into the
 * same list only the first time. Every touch passes through the gesture detector in
 * dispatchTouchEvent before child views see it. The receiver is unregistered in onDestroy.
 */
package com.lenovo.safecenter.systeminfo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.systeminfo.adapter.InfoListAdapter;
import com.lenovo.safecenter.systeminfo.util.CpuInfo;
import com.lenovo.safecenter.systeminfo.util.CpuInfo2;
import com.lenovo.safecenter.systeminfo.util.KernelInfo;
import com.lenovo.safecenter.systeminfo.util.ModelInfo;
import com.lenovo.safecenter.systeminfo.util.OsInfo;
import com.lenovo.safecenter.systeminfo.util.StorageInfo;
import com.lenovo.safecenter.systeminfo.model.IconInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import com.lenovo.safecenter.R;

public class SystemExamActivity extends BaseTitleActivity {
    /**
     * Set after the first battery entry is inserted; later broadcasts are then ignored, so the
     * list keeps showing the first reading.
     */
    private boolean batteryInfoAdded = false;
    private List<IconInfo> items;
    private InfoListAdapter adapter;

    private LinearLayout firstTabLayout;
    private LinearLayout secondTabLayout;
    private TextView firstTabText;
    private TextView secondTabText;
    private ImageView firstTabIcon;
    private ImageView secondTabIcon;
    private LinearLayout firstPanel;
    private LinearLayout secondPanel;
    private GestureDetector gestureDetector;
    private View.OnTouchListener touchListener;
    private TextView summaryText;
    private ListView infoList;
    private Button examButton;
    /**
     * Fields filled by the receiver on each broadcast; only the values from the first broadcast
     * reach the list.
     */
    private int batteryLevel;
    private double batteryVoltage;
    private double batteryTemperature;
    private String batteryTechnology;
    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity, and messages run there after onCreate has created items and adapter.
     */
    private Handler batteryHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Without this guard every battery change would insert a further duplicate entry.
            if (!batteryInfoAdded) {
                // Index 3 places battery after CPU, storage and OS and before platform; it needs
                // at least three entries, and onCreate always adds five.
                items.add(3, (IconInfo) msg.obj);
                adapter.notifyDataSetChanged();
                batteryInfoAdded = true;
            }

        }

    };

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context c, Intent i) {
            String action = i.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                ArrayList<String> batteryInfo = new ArrayList<String>();
                // Missing extras default to 0, which shows as a 0 level.
                batteryLevel = i.getIntExtra("level", 0);
                batteryInfo.add(getString(R.string.battery_level, batteryLevel));
                int bVoltage = i.getIntExtra("voltage", 0);
                // A reading of 4 becomes 4000 and then 4.0 below; a reading of 4200 is left as is
                // and also gives 4.2.
                if (bVoltage < 10) { // values below 10 are taken as volts
                    bVoltage = bVoltage * 1000;
                }
                // Converts millivolts to volts, e.g. 3850 gives 3.85.
                batteryVoltage = bVoltage / 1000F;
                batteryInfo.add(getString(R.string.battery_voltage, batteryVoltage));
                int bTemperature = i.getIntExtra("temperature", 0);
                // The extra is in tenths of a degree, so 315 becomes 31.5.
                batteryTemperature = bTemperature / 10F;
                // Keeps one decimal place, e.g. 31.5 formats as "31.5" and 0.5 as ".5".
                DecimalFormat dcmFormat = new DecimalFormat("####.0");
                batteryInfo.add(getString(R.string.battery_temperature,
                        dcmFormat.format(batteryTemperature)));
                batteryTechnology = i.getStringExtra("technology");
                batteryInfo.add(getString(R.string.battery_technology, batteryTechnology));
                IconInfo iconInfo = new IconInfo();
                iconInfo.setIconRes(R.drawable.ic_battery);
                StringBuilder sb = new StringBuilder();
                // Displayed text has four lines: level followed by "%", voltage, temperature or
                // unknown status, technology.
                sb.append(getString(R.string.battery_level, batteryLevel)).append("%\n")
                        .append(getString(R.string.battery_voltage, batteryVoltage))
                        .append("\n");
                // Readings under 8.0, including a missing extra that yields 0, show the
                // unknown-temperature text instead of a number.
                if (batteryTemperature >= 8.0f) {
                    sb.append(getString(R.string.battery_temperature, batteryTemperature));
                } else {
                    sb.append(getString(R.string.battery_temperature_status,
                            getString(R.string.battery_temperature_unknown)));
                }
                sb.append("\n").append(
                        getString(R.string.battery_technology, batteryTechnology));
                iconInfo.setInfo(sb.toString());
                // The entry is handed to batteryHandler, which does the list insertion and
                // refresh.
                Message msg = new Message();
                msg.obj = iconInfo;
                batteryHandler.sendMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_exam);
        // Battery-changed is a sticky broadcast, so the current state is normally delivered soon
        // after registration without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        initTitleBar(R.drawable.title_icon, R.string.system_info_title, null);
        firstTabLayout = (LinearLayout) this.findViewById(R.id.first_tab_layout);
        secondTabLayout = (LinearLayout) this.findViewById(R.id.second_tab_layout);

        firstTabText = (TextView) this.findViewById(R.id.first_tab_text);
        secondTabText = (TextView) this.findViewById(R.id.second_tab_text);

        firstTabIcon = (ImageView) this.findViewById(R.id.first_tab_icon);
        secondTabIcon = (ImageView) this.findViewById(R.id.second_tab_icon);

        firstPanel = (LinearLayout) this.findViewById(R.id.first_panel);
        secondPanel = (LinearLayout) this.findViewById(R.id.second_panel);
        // The first tab starts selected; FlingListener uses whether the second panel is GONE to
        // tell which tab is active.
        secondPanel.setVisibility(View.GONE);

        summaryText = (TextView) this.findViewById(R.id.summary_text);
        infoList = (ListView) this.findViewById(R.id.info_list);
        examButton = (Button) this.findViewById(R.id.exam_button);

        firstTabLayout.setBackgroundResource(R.drawable.tab_bg_selected);
        secondTabLayout.setBackgroundResource(R.drawable.tab_bg_normal);

        firstTabText.setTextColor(getResources().getColor(
                R.color.tab_text_selected));
        secondTabText.setTextColor(getResources().getColor(
                R.color.tab_text_normal));

        firstTabIcon.setBackgroundResource(R.drawable.first_tab_icon_selected);
        secondTabIcon.setBackgroundResource(R.drawable.second_tab_icon_normal);

        ButtonClickListener clickListener = new ButtonClickListener();
        firstTabLayout.setOnClickListener(clickListener);
        secondTabLayout.setOnClickListener(clickListener);
        examButton.setOnClickListener(clickListener);

        summaryText.setText(ModelInfo.getInstance().getModelInfo());

        // Order matters: the battery entry is later inserted at index 3 of this list.
        items = new ArrayList<IconInfo>();

        IconInfo cpuIcon = new IconInfo();
        cpuIcon.setIconRes(R.drawable.ic_cpu);
        cpuIcon.setInfo(CpuInfo.getInstance().getCpuInfo(this));
        items.add(cpuIcon);

        IconInfo storageIcon = new IconInfo();
        storageIcon.setIconRes(R.drawable.ic_storage);

        // Storage entry text is the internal line, a newline, then the external line.
        String internalStorage = StorageInfo.getInstance().getInternalStorage() + "\n"
                + StorageInfo.getInstance().getExternalStorage(this);
        storageIcon.setInfo(internalStorage);
        items.add(storageIcon);

        IconInfo osIcon = new IconInfo();
        osIcon.setIconRes(R.drawable.ic_os);
        osIcon.setInfo(OsInfo.getInstance().getOsVersion());
        items.add(osIcon);

        IconInfo platformIcon = new IconInfo();
        platformIcon.setIconRes(R.drawable.ic_platform);
        platformIcon.setInfo(CpuInfo2.getInstance().getPlatform());
        items.add(platformIcon);

        IconInfo kernalIcon = new IconInfo();
        kernalIcon.setIconRes(R.drawable.ic_kernel);
        // Kernel entry combines the CPU name and the kernel version on two lines.
        String kernalNo = CpuInfo2.getInstance().getCpuName() + "\n"
                + KernelInfo.getInstance().getKernelVersion();
        kernalIcon.setInfo(kernalNo);
        items.add(kernalIcon);

        adapter = new InfoListAdapter(items);
        infoList.setAdapter(adapter);
        // The detector receives events from dispatchTouchEvent, so flings are detected over the
        // whole window, including the list.
        gestureDetector = new GestureDetector(new FlingListener());
        touchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
    }

    /**
     * Each tab branch sets text colour, background, icon and panel visibility for both tabs, so
     * the result is the same whatever tab was active before.
     */
    private final class ButtonClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.first_tab_layout) {
                firstTabText.setTextColor(getResources().getColor(
                        R.color.tab_text_selected));
                secondTabText.setTextColor(getResources().getColor(
                        R.color.tab_text_normal));

                firstTabLayout.setBackgroundResource(R.drawable.tab_bg_selected);
                secondTabLayout.setBackgroundResource(R.drawable.tab_bg_normal);

                firstTabIcon.setBackgroundResource(R.drawable.first_tab_icon_selected);
                secondTabIcon.setBackgroundResource(R.drawable.second_tab_icon_normal);
                firstPanel.setVisibility(View.VISIBLE);
                secondPanel.setVisibility(View.GONE);
            } else if (id == R.id.second_tab_layout) {
                firstTabText.setTextColor(getResources().getColor(
                        R.color.tab_text_normal));
                secondTabText.setTextColor(getResources().getColor(
                        R.color.tab_text_selected));
                secondTabLayout.setBackgroundResource(R.drawable.tab_bg_selected);
                firstTabLayout.setBackgroundResource(R.drawable.tab_bg_normal);

                firstTabIcon.setBackgroundResource(R.drawable.first_tab_icon_normal);
                secondTabIcon.setBackgroundResource(R.drawable.second_tab_icon_selected);
                firstPanel.setVisibility(View.GONE);
                secondPanel.setVisibility(View.VISIBLE);
            } else if (id == R.id.exam_button) {
                // Asks for confirmation first; the positive button opens ScreenTestActivity and
                // the negative one only cancels the dialog.
                new CustomDialog.DialogBuilder(SystemExamActivity.this)
                        .setTitle(R.string.screen_test_title)
                        .setMessage(R.string.screen_test_message)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Intent intent = new Intent(
                                                SystemExamActivity.this,
                                                ScreenTestActivity.class);
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.cancel();
                                    }
                                }).show();
            }
        }

    }

    /**
     * Switches tabs on horizontal flings, using secondPanel visibility as the current tab state.
     */
    final class FlingListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            try {
                // Flings with more than 250 px vertical travel are rejected so vertical scrolling
                // of the list does not change tabs.
                if (Math.abs(e1.getY() - e2.getY()) > 250)
                    return false;

                // Right-to-left swipe over 120 px at more than 200 px/s while on the first tab:
                // e.g. x from 400 to 250 travels 150 and switches to the second tab.
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200
                        && secondPanel.getVisibility() == View.GONE) {
                    Log.i("test ", "right");
                    firstTabText.setTextColor(getResources().getColor(
                            R.color.tab_text_normal));
                    secondTabText.setTextColor(getResources().getColor(
                            R.color.tab_text_selected));

                    secondTabLayout.setBackgroundResource(R.drawable.tab_bg_selected);
                    firstTabLayout.setBackgroundResource(R.drawable.tab_bg_normal);

                    firstTabIcon.setBackgroundResource(R.drawable.first_tab_icon_normal);
                    secondTabIcon.setBackgroundResource(R.drawable.second_tab_icon_selected);
                    firstPanel.setVisibility(View.GONE);
                    secondPanel.setVisibility(View.VISIBLE);
                } else if (e2.getX() - e1.getX() > 120
                        && Math.abs(velocityX) > 200
                        && secondPanel.getVisibility() != View.GONE) {
                    Log.i("test ", "left");
                    firstTabText.setTextColor(getResources().getColor(
                            R.color.tab_text_selected));
                    secondTabText.setTextColor(getResources().getColor(
                            R.color.tab_text_normal));
                    firstTabLayout.setBackgroundResource(R.drawable.tab_bg_selected);
                    secondTabLayout.setBackgroundResource(R.drawable.tab_bg_normal);

                    firstTabIcon.setBackgroundResource(R.drawable.first_tab_icon_selected);
                    secondTabIcon.setBackgroundResource(R.drawable.second_tab_icon_normal);
                    firstPanel.setVisibility(View.VISIBLE);
                    secondPanel.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // nothing
            }
            // Returning false means the fling never marks the event consumed in
            // dispatchTouchEvent, so the up event still reaches child views.
            return false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.title_back) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(batteryReceiver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports it used the event, the action is rewritten to CANCEL so child
        // views abort their press instead of acting on it, while the event is still dispatched.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
