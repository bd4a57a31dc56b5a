/*
 * Shows a homepage tile that sums up mobile-data use for the first SIM, and opens the traffic
 * screen when tapped. onCreate captures the activity as context and, if any network is connected,
 * runs the manager's applyPolicy through the helper's executor. onCreateView binds the tile views
 * and calls refreshStatus. onResume calls refreshStatus again, so the tile shows changes made
 * while it was hidden. refreshStatus also stores the SIM it read, and onClick uses that SIM to
 * choose the slot extra.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.netmonitor.TrafficQuotaReader;
import zenderen.modulelib.netmonitor.task.NetMonitorHelper;
import zenderen.modulelib.netmonitor.task.NetworkUtil;
import zenderen.modulelib.sim.SimcardInfo;

public class HomepageTrafficMonitorFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreate, which the Fragment lifecycle runs before onCreateView and onResume, so
     * refreshStatus and onClick can use it.
     */
    private Context context;
    private NetMonitorManager netMonitor;
    private TextView remainText, statusText;
    private ImageView statusIcon;
    private SimcardInfo simInfo;

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        netMonitor = NetMonitorManager.getInstance();
        View rootView = inflater.inflate(R.layout.homepage_traffic_monitor, container, false);
        statusIcon = (ImageView)rootView.findViewById(R.id.tool_icon);
        TextView titleText = (TextView)rootView.findViewById(R.id.tool_name);
        statusText = (TextView)rootView.findViewById(R.id.tool_status);
        remainText = (TextView)rootView.findViewById(R.id.tool_remain);
        statusIcon.setImageResource(R.drawable.traffic_monitor_default);
        titleText.setText("流量监控");
        rootView.setOnClickListener(this);
        refreshStatus();
        return rootView;
    }
    /**
     * Picks one of four tile states in this order: no SIM, no quota, over quota, within quota. The
     * first two return early, reset the icon to the default and hide the remaining text.
     */
    private void refreshStatus(){
        simInfo = netMonitor.getFirstSimcard(context);
        TrafficQuotaReader quota = netMonitor.getTrafficStats(context, simInfo);
        NetSettingsAccessor netPolicy = netMonitor.getTrafficSetting(simInfo);
        long monthLimit = netPolicy.getMonthlyQuota(context).getMonthlyQuotaMb();
        // The long quota is turned into text for the check below; for example, a 500 MB quota
        // gives "500" and falls through to the progress branches.
        String monthlyQuota = String.valueOf(monthLimit);
        int progress = quota.getProgressPercent(context);
        if (simInfo == null) {
            {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("无卡");
                statusIcon.setImageResource(R.drawable.traffic_monitor_default);
                remainText.setVisibility(View.GONE);
                return;
            }
        }
        // A monthly limit of -1 means no quota has been configured
        if ("-1".equals(monthlyQuota)) {
            {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("未设置");
                statusIcon.setImageResource(R.drawable.traffic_monitor_default);
                remainText.setVisibility(View.GONE);
                return;
            }
        }
        // Progress above 100 means usage is past the quota, so only the exceeded icon is left
        // visible.
        if (progress > 100) {
            statusIcon.setImageResource(R.drawable.traffic_monitor_exceeded);
            statusText.setVisibility(View.GONE);
            remainText.setVisibility(View.GONE);
        } else {
            statusIcon.setImageResource(R.drawable.traffic_monitor_remaining);
            // The remaining percentage is green below 90 and orange from 90 through 100. For
            // example, progress 75 shows "25" in green, 95 shows "5" in orange, and exactly 100
            // shows "0" in orange.
            if (progress < 90) {
                remainText.setTextColor(Color.parseColor("#348116"));
            } else {
                 remainText.setTextColor(Color.parseColor("#ff6600"));
             }
             remainText.setVisibility(View.VISIBLE);
             remainText.setText(String.valueOf(100 - progress));
             statusText.setVisibility(View.GONE);
         }
    }


    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("fragment", "onCreate");
        context = getActivity();
        netMonitor = NetMonitorManager.getInstance();
        if (NetworkUtil.isAnyNetworkConnected(context)) {
            NetMonitorHelper.getExecutor().execute(new Thread() {
                public final void run() {
                    netMonitor.applyPolicy(context);
                }
            });
        }
    }

    public void onResume() {
        super.onResume();
        Log.i("fragment", "onResume");
        refreshStatus();
    }
    public void onDestroy() {
        Log.i("fragment", "onDestroy");
        super.onDestroy();
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClassName(context,"com.lenovo.safecenter.net.ui"+".TrafficMainUi");
        // Without a SIM the traffic screen still opens, with slot 0 as the default.
        if (simInfo == null) {
            intent.putExtra("sim_slot", 0);
        } else {
            intent.putExtra("sim_slot", simInfo.getSlot());
        }
        context.startActivity(intent);
    }
}
