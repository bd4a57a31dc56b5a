/*
 * Shows the tariff settings screen: the monthly traffic limit in MB, the monthly SMS limit and
 * on/off switches for over-limit warnings. It also offers a link to the system data usage screen,
 * a traffic SMS query dialog and a manual correction of this month's used traffic. Values are read
 * from and written to Const, and each change redraws its row and reruns TrafficUtils or SmsUtil
 * statistics. Number entry goes through DialogUtil dialogs built in onCreateDialog, whose results
 * return through integer and float listener callbacks keyed by dialog id. The activity observes
 * the shared ZendeRenObservable between onCreate and onDestroy and redraws the used-traffic row
 * when 2 is broadcast.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.DialogUtil;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.utils.SmsUtil;
import com.lenovo.safecenter.utils.TrackEvent;
import com.lenovo.safecenter.utils.WflUtils;
import com.lenovo.safecenter.utils.traffic4.TrafficUtils;

import java.util.Observable;
import java.util.Observer;

public class TariffSettingActivity extends Activity implements View.OnClickListener,
                                                               DialogUtil.SettingNumberDialogListener,
                                                               DialogUtil.SettingFloatNumberDialogListener,
                                                               Observer {

    /**
     * Dialog ids. Both limit dialogs are built by the same number-dialog factory, so only the id
     * tells onSettingNumberDialogOK which setting to store.
     */
    public static final int        DIALOG_SET_MONTH_LIMIT_TRAFFIC = 1;

    public static final int        DIALOG_SET_MONTH_LIMIT_SMS     = 2;

    public static final int        DIALOG_SET_TRAFFIC_SMS_QUERY        = 3;

    public static final int        DIALOG_MONTH_USED_TRAFFIC_CHECK = 4;

    private ZendeRenObservable       mZendeRenObservable;

    private AppDatabase            mAppDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariff_setting);
        // The shared observable must be detached in onDestroy, or it keeps holding and notifying
        // this activity after it is destroyed.
        mZendeRenObservable = ZendeRenObservable.get(getApplicationContext());
        mZendeRenObservable.addObserver(this);
        // The database helper is created here and used only by checkTraffic, to store the per-SIM
        // correction.
        mAppDatabase = new AppDatabase(getApplicationContext());
        initTopBar();
        initView();
    }

    
    private void initView() {
        RelativeLayout rl_show_traffic_detail = (RelativeLayout) findViewById(R.id.showTrafficDetailLayout);
        RelativeLayout rl_month_limit_traffic = (RelativeLayout) findViewById(R.id.monthLimitTrafficLayout);
        RelativeLayout rl_month_limit_sms = (RelativeLayout) findViewById(R.id.monthLimitSMSLayout);
        RelativeLayout rl_traffic_sms_query = (RelativeLayout) findViewById(R.id.traffic_sms_query_Layout);
        RelativeLayout rl_month_Used_Traffic_check = (RelativeLayout) findViewById(R.id.monthUsedTrafficCheckLayout);
        ImageView iv_month_warm_traffic = (ImageView) findViewById(R.id.monthWarmTrafficSwitch);
        ImageView iv_month_warm_msg = (ImageView) findViewById(R.id.monthWarmSMSSwitch);
        rl_show_traffic_detail.setOnClickListener(this);
        rl_month_limit_traffic.setOnClickListener(this);
        rl_month_limit_sms.setOnClickListener(this);
        iv_month_warm_traffic.setOnClickListener(this);
        iv_month_warm_msg.setOnClickListener(this);
        rl_traffic_sms_query.setOnClickListener(this);
        rl_month_Used_Traffic_check.setOnClickListener(this);
        TextView tv_monthUsedTrafficTitle = (TextView) findViewById(R.id.monthUsedTrafficTitle);
        String subscriberId = WflUtils.getActiveSubscriberId(this);
        // traffic calibration is only available with an active SIM
        if(TextUtils.isEmpty(subscriberId))
        {
            // setClickable(false) only holds because it runs after setOnClickListener, which would
            // otherwise make the row clickable again. The else branch sets both state and colour
            // explicitly, so the row always reflects the current SIM.
            rl_month_Used_Traffic_check.setClickable(false);
            tv_monthUsedTrafficTitle.setTextColor(getResources().getColor(R.color.gray2));
        }
        else
        {
            rl_month_Used_Traffic_check.setClickable(true);
            tv_monthUsedTrafficTitle.setTextColor(getResources().getColor(R.color.black2));
        }
        // Each refresh reads its value straight from Const, so the same methods serve both first
        // display and later updates after edits.
        refreshMonthLimitTraffic();
        refreshMonthWarmTrafficSwitch();
        refreshMonthLimitSMS();
        refreshMonthWarmSMSSwitch();
        refreshMonthUsedTraffic();
    }

    private void initTopBar() {
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(R.string.tariff_setting_text);
    }

    private void refreshMonthLimitTraffic() {
        TextView tv_monthlimit_traffic = (TextView) findViewById(R.id.monthLimitTraffic);
        // The limit is kept as a number of megabytes and shown with a literal "MB" suffix.
        tv_monthlimit_traffic.setText(Const.getMonthLimitTraffic() + "MB");
    }

    private void refreshMonthWarmTrafficSwitch() {
        ImageView ImgMonthWarm = (ImageView) findViewById(R.id.monthWarmTrafficSwitch);
        if (Const.isOutMonthLimitTrafficWarn()) {
            ImgMonthWarm.setImageResource(R.drawable.on);
        } else {
            ImgMonthWarm.setImageResource(R.drawable.off);
        }
    }

    private void refreshMonthLimitSMS() {
        TextView tv_monthlimit_sms = (TextView) findViewById(R.id.monthLimitSMS);
        tv_monthlimit_sms.setText(String.valueOf(Const.getMonthLimitSMS()) + getString(R.string.article));
    }

    private void refreshMonthWarmSMSSwitch() {
        ImageView ImgMonthWarm = (ImageView) findViewById(R.id.monthWarmSMSSwitch);
        if (Const.isOutMonthLimitSMSWarn()) {
            ImgMonthWarm.setImageResource(R.drawable.on);
        } else {
            ImgMonthWarm.setImageResource(R.drawable.off);
        }
    }

    private void refreshMonthUsedTraffic() {
        // formatFileSize turns the stored byte count into a unit-scaled, locale-formatted string.
        // The count is read from Const twice, once for the log and once for the view.
        Log.i("TariffSetting", "refreshMonthUsedTraffic MonthUsedTraffic= " + Formatter.formatFileSize(this, Const.getMonthUsedTraffic()));
        TextView tv_monthUsedTraffic = (TextView) findViewById(R.id.monthUsedTraffic);
        tv_monthUsedTraffic.setText(Formatter.formatFileSize(this, Const.getMonthUsedTraffic()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.monthWarmTrafficSwitch:
                // The flag is inverted in place, the icon redrawn from the new value, and mobile
                // traffic statistics rerun so they see the changed setting.
                Const.setOutMonthLimitTrafficWarn(!Const.isOutMonthLimitTrafficWarn());
                refreshMonthWarmTrafficSwitch();
                TrafficUtils.manualStatsTrafficMobile(TariffSettingActivity.this);
                break;
            case R.id.showTrafficDetailLayout:
                // The system data usage screen is opened by an explicit component name rather than
                // an action.
                ComponentName component = new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                Intent intent = new Intent();
                intent.setComponent(component);
                startActivity(intent);
                break;
            case R.id.monthLimitTrafficLayout:
                // The 500 ms delay lets the keyboard toggle run after the dialog is shown. Unlike
                // the password screen, dialogs here are not removed first, so a cached instance is
                // reused once created, except after a number dialog is cancelled.
                mHandler.sendEmptyMessageDelayed(1, 500);
                showDialog(DIALOG_SET_MONTH_LIMIT_TRAFFIC);
                break;
            case R.id.traffic_sms_query_Layout:
                mHandler.sendEmptyMessageDelayed(1, 500);
                showDialog(DIALOG_SET_TRAFFIC_SMS_QUERY);
                break;
            case R.id.monthUsedTrafficCheckLayout:
                mHandler.sendEmptyMessageDelayed(1, 500);
                showDialog(DIALOG_MONTH_USED_TRAFFIC_CHECK);
                break;
            case R.id.monthWarmSMSSwitch:
                // Same pattern as the traffic switch: invert, redraw, then recount sent messages
                // so the new warning state is used.
                Const.setOutMonthLimitSMSWarn(!Const.isOutMonthLimitSMSWarn());
                refreshMonthWarmSMSSwitch();
                SmsUtil.statisticsSmsSent(TariffSettingActivity.this);
                break;
            case R.id.monthLimitSMSLayout:
                mHandler.sendEmptyMessageDelayed(1, 500);
                showDialog(DIALOG_SET_MONTH_LIMIT_SMS);
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_SET_MONTH_LIMIT_TRAFFIC:
                dialog = DialogUtil.createSettingNumberDialog(this, id, this);
                break;
            case DIALOG_SET_MONTH_LIMIT_SMS:
                dialog = DialogUtil.createSettingNumberDialog(this, id, this);
                break;
            case DIALOG_SET_TRAFFIC_SMS_QUERY:
                // The traffic SMS query dialog gets no listener, so its result never comes back to
                // this activity.
                dialog = DialogUtil.createSettingTrafficSmsQueryDialog(this, id);
                break;
            case DIALOG_MONTH_USED_TRAFFIC_CHECK:
                // The used-traffic check dialog returns a Float in megabytes through
                // onSettingFloatNumberDialogOK.
                dialog = DialogUtil.showCheckTrafficDialog(this, id ,this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onSettingNumberDialogOK(int id, int number) {
        switch (id) {
            case DIALOG_SET_MONTH_LIMIT_TRAFFIC:
                // The traffic limit is stored as a string of the entered integer. It is then
                // redrawn, and mobile traffic statistics are rerun against the new limit.
                Const.setMonthLimitTraffic(String.valueOf(number));
                refreshMonthLimitTraffic();
                TrafficUtils.manualStatsTrafficMobile(TariffSettingActivity.this);
                break;
            case DIALOG_SET_MONTH_LIMIT_SMS:
                // After the SMS limit is stored and the sent count recomputed, observers are told
                // to refresh their current-month sent count.
                Const.setMonthLimitSMS(number);
                refreshMonthLimitSMS();
                SmsUtil.statisticsSmsSent(TariffSettingActivity.this);
                ZendeRenObservable.get(TariffSettingActivity.this).noticeRefreshSmsSentNumCurrMonth();
                break;
        }
    }

    @Override
    public void onSettingNumberDialogCancel(int id, int number) {
        // Cancelling removes the cached dialog, so the next open rebuilds it from scratch instead
        // of showing the discarded entry.
        removeDialog(id);
    }

    @Override
    public void onSettingFloatNumberDialogOK(int id, Float number) {
        switch (id) {
            case DIALOG_MONTH_USED_TRAFFIC_CHECK:
                checkTraffic(number);
                break;
        }
    }

    @Override
    public void onSettingFloatNumberDialogCancel(int id, Float number) {

    }
    
    @Override
    public void update(Observable observable, Object data) {
        // Only Integer payloads are inspected. 2 redraws the used-traffic row from Const, and
        // other values are ignored.
        if (data instanceof Integer) {
            switch ((Integer) data) {
                case 2:
                    refreshMonthUsedTraffic();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Bound to the thread that constructs the activity, so messages run on the UI thread. It only
     * reacts to what == 1, posted by onClick before number dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // bring up the soft keyboard for the dialog's input field
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                default:
                    break;
            }
        }
    };
    
    // stores the difference between the user-entered monthly usage (MB) and the system's count for the active SIM
    private void checkTraffic(Float number) {
       
        // The entered megabytes are converted to bytes in float arithmetic and truncated to long.
        // For example, 1.5 MB becomes 1.5 * 1024 * 1024 = 1572864 bytes.
        long checkMonthUsedTraffic = (long) (number * 1024 * 1024);
        Log.i("TariffSetting", "checkmonthTraffic=" + number);
        long sysMonthUsedTraffic = TrafficUtils.statsSystemMonthTraffic(this);
        Log.i("TariffSetting", "sysMonthUsedTraffic=" + sysMonthUsedTraffic);
        // The stored offset is positive when the user's figure exceeds the system count. For
        // example, 1572864 entered against a system count of 1000000 stores 572864.
        long inaccuracyTraffic = checkMonthUsedTraffic - sysMonthUsedTraffic;
        Log.i("TariffSetting", "inaccuracyTraffic=" + inaccuracyTraffic);
        String simSubscriberId = WflUtils.getActiveSubscriberId(this);
        // The correction is keyed by the active SIM's subscriber id. An empty first element means
        // no row exists yet, so one is inserted; otherwise that element is parsed as the row id
        // and the row is overwritten.
        String [] trafficCheckData = mAppDatabase.queryTrafficCheck(simSubscriberId);
        if (TextUtils.isEmpty(trafficCheckData[0])) {
            Log.i("TariffSetting", "insertTrafficCheck simSubscriberId=" + simSubscriberId);
            mAppDatabase.insertTrafficCheck(simSubscriberId, String.valueOf(inaccuracyTraffic));
        } else {
            Log.i("TariffSetting", "updateTrafficCheck simSubscriberId=" + simSubscriberId);
            mAppDatabase.updateTrafficCheck(Integer.valueOf(trafficCheckData[0]), simSubscriberId, String.valueOf(inaccuracyTraffic));
        }
        // Traffic statistics are rerun only after the offset has been written, so this call has to
        // stay after the insert or update.
        TrafficUtils.manualStatsTrafficMobile(this);
    }

    @Override
    protected void onPause() {
        TrackEvent.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mZendeRenObservable.deleteObserver(this);
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        TrackEvent.trackResume(this);
        super.onResume();
    }
}
