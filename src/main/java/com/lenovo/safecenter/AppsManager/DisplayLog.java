/*
 * Lists either tariff logs or safe logs, chosen by the "from" extra (1 means tariff logs), and
 * lets the user clear them. onCreate loads the chosen list into the static logs field on a worker
 * thread and posts message 0. Message 0 then shows either the list or the empty text on the main
 * thread. Clearing asks for confirmation, shows a spinner and clears the stored logs on a worker
 * thread, then posts message 2, which empties the list and disables the clear button again.
 * Leaving by the back button or the back key opens the main tab screen when a "key" extra is
 * present; otherwise it returns result 1 for an empty tariff list.
 */
package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.ToastUtils;
import com.lenovo.safecenter.util.AntiTapLog;
import zenderen.baseui.notification.NotificationHelper;

import java.util.List;

/**
 * Class Note: This class is responsible for the logs display.
 */
public class DisplayLog extends Activity implements OnClickListener {

    /**
     * Static, so every instance of this activity shares it. The loading worker writes it, and
     * showLogs, the clear handler and both back paths read it on the main thread.
     */
    static List<AntiTapLog> logs;
    /** 日志来源，取自 from 参数 */
    int sourceType;
    /**
     * Facade used to load logs, clear them and turn log content into display text.
     */
    AppSafeFacade manager;
    /**
     * Created only after the user confirms a clear, and dismissed by message 2.
     */
    ProgressDialog progressDialog;
    /** 用于读取应用图标和名称 **/
    private PackageManager packageManager;

    private ListView logList;
    /**
     * Stays null until showLogs finds at least one log. The clear button is enabled only at that
     * point, so message 2 always finds an adapter.
     */
    private LogAdapter adapter = null;
    private ProgressBar progressBar ;
    private TextView emptyText;
    private TextView clearButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_log);
        // Defaults to 0 when the extra is missing, which selects the safe logs.
        sourceType = getIntent().getIntExtra("from", 0);
        TextView title = (TextView) findViewById(R.id.title_text);
        if (sourceType == 1) {
            title.setText(R.string.intercept_log_title);
        } else {
            title.setText(R.string.safe_log_title);
        }
        // 4 is View.INVISIBLE, so the settings icon is hidden but keeps its place in the title
        // bar.
        findViewById(R.id.settings_button).setVisibility(4);
        findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception in this block is printed, and finish still runs afterwards.
                try {
                    if (getIntent().getStringExtra("key") != null) {
                        startActivity(new Intent("com.lenovo.safecenter.mainTab"));
                        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                    } else {
                        // Result 1 tells the calling screen that the tariff log list is empty.
                        if (sourceType == 1 && logs.size() == 0) {
                            setResult(1);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.log_progress);
        emptyText = (TextView) findViewById(R.id.log_empty_text);
        clearButton = (TextView) findViewById(R.id.clear_log_button);
        // Stays disabled until showLogs finds at least one log.
        clearButton.setEnabled(false);
        clearButton.setTextColor(getResources().getColor(R.color.button_text_disabled));
        clearButton.setOnClickListener(this);
        logList = (ListView) findViewById(R.id.log_list);

        packageManager = getPackageManager();
        manager = AppSafeFacade.getInstance(this);
        // Loads off the main thread, and message 0 hands the result to showLogs.
        new Thread() {
			@Override
            public void run() {
                if (sourceType == 1) {
                    logs = manager.getTariffLogs();
                } else {
                    logs = manager.getLogs();
                }
                handler.sendMessage(handler.obtainMessage(0));
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the same exit logic as the back button. finish runs before super.onKeyDown is
        // called.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            try {
                if (getIntent().getStringExtra("key") != null) {
                    startActivity(new Intent("com.lenovo.safecenter.mainTab"));
                    overridePendingTransition(R.anim.activity_enter,
                            R.anim.activity_exit);
                } else {
                    if (sourceType==1&&logs.size()==0) {
                        setResult(1); //记录为空时返回1
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear_log_button) {
            new CustomDialog.DialogBuilder(this).setTitle(
                    R.string.clear_log_dialog_title).setMessage(
                    R.string.clear_log_dialog_message).setPositiveButton(
                    R.string.clear_log_confirm,
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(
                                DialogInterface dialog, 	int which) {
                            // The spinner stays up while the worker clears the logs, and message 2
                            // dismisses it.
                            progressDialog = new ProgressDialog(DisplayLog.this);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setMessage(getString(
                                    R.string.clearing_log));
                            progressDialog.show();
                            new Thread(){
                                @Override
                                public void run() {
                                    if (sourceType == 1) {
                                        manager.clearTariffLogs();
                                    } else {
                                        manager.clearSafeLogs();
                                    }
                                    // Case 2 empties the in-memory list on the UI thread.
                                    handler.sendMessage(handler
                                            .obtainMessage(2));
                                }
                            }.start();
                        }
                    }).setNegativeButton(
                    R.string.clear_log_cancel,
                    new DialogInterface.OnClickListener() {
                        // Cancel does nothing else, and the dialog simply closes.
                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                        }
                    }).show();
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both cases run on the main thread: case 0 after the initial load, and case 2 after
            // the stored logs are cleared.
            switch (msg.what) {
                case 0:
                    showLogs();
                    break;
                case 2:
                    try {
                        // Checked for null because the dialog exists only once a clear was
                        // confirmed. An error from dismiss is printed, and the list is still
                        // emptied.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    emptyText.setVisibility(View.VISIBLE);
                    // Emptying the in-memory list also empties the adapter, because the adapter
                    // holds this same list. notifyDataSetChanged then shows no rows.
                    logs.clear();
                    adapter.notifyDataSetChanged();
                    // Returns the button to the disabled look that onCreate sets.
                    clearButton.setEnabled(false);
                    clearButton.setTextColor(getResources().getColor(R.color.button_text_disabled));
                    break;
            }
        }
    };

    protected void onResume() {
        super.onResume();
        ActivityTracker.trackResume(this);
        // Resets AppUtils' new-log counter and refreshes the notification, then resets the
        // intercept and alert counters and refreshes again. All three counts read zero while this
        // screen is shown, and the traffic notification is updated last.
        AppUtils.newLogCount = 0;
        AppUtils.init(DisplayLog.this);
        AppUtils.refreshNotification();
        AppUtils.newInterceptCount = 0;
        AppUtils.newAlertCount = 0;
        AppUtils.init(DisplayLog.this);
        AppUtils.refreshNotification();
        NotificationHelper.updateTrafficNotification(this);
    }

    protected void onPause() {
        ActivityTracker.trackPause(this);
        super.onPause();
    }

    protected void showLogs() {
        progressBar.setVisibility(View.GONE);
        // An empty list keeps the clear button disabled and leaves the list without an adapter.
        if (logs.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            clearButton.setEnabled(true);
            clearButton.setTextColor(getResources().getColor(R.color.button_text_enabled));
            // The adapter receives the same static list, so a later clear of logs shows through
            // it.
            adapter = new LogAdapter(logs);
            logList.setAdapter(adapter);
        }
    }
    /**
     * 日志列表项的视图
     */
    final class ViewHolder {
        ImageView icon;
        ImageView arrowIcon;
        TextView titleText;
        TextView labelText;
        TextView typeText;
        TextView stampText;
        TextView contentText;
        TextView numberText;
        TextView detailText;
        LinearLayout titleLayout;
        LinearLayout detailLayout;
    }

    /**
     * Binds each AntiTapLog to a display_log_item row, reusing recycled rows through ViewHolder.
     */
    public final class LogAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * The list passed to the constructor. getCount reads its current size, so any change to it
         * must happen on the main thread and be followed by notifyDataSetChanged.
         */
        private List<AntiTapLog> logs;

        /** 初始化列表信息 */
        public LogAdapter(List<AntiTapLog> mList) {
            inflater = LayoutInflater.from(DisplayLog.this);
            this.logs = mList;
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as the item, not the log entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {

            View view = contentView;
            ViewHolder holder;
            // A new row is inflated and its child views are looked up once. Recycled rows get them
            // back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.display_log_item, null);
                holder = new ViewHolder();

                holder.icon = (ImageView) view.findViewById(R.id.log_item_icon);
                holder.arrowIcon = (ImageView) view.findViewById(R.id.log_item_arrow);
                holder.titleText = (TextView) view.findViewById(R.id.log_item_title);
                holder.labelText = (TextView) view.findViewById(R.id.log_item_label);
                holder.numberText = (TextView) view.findViewById(R.id.log_item_number);
                holder.typeText = (TextView) view.findViewById(R.id.log_item_type);
                holder.stampText = (TextView) view.findViewById(R.id.log_item_stamp);
                holder.detailText = (TextView) view.findViewById(R.id.log_item_detail);
                holder.contentText = (TextView) view.findViewById(R.id.log_item_content);

                holder.titleLayout = (LinearLayout) view.findViewById(R.id.log_item_title_layout);
                holder.detailLayout = (LinearLayout) view.findViewById(R.id.log_item_detail_layout);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            try {
                AntiTapLog safeLog = logs.get(position);
                String pkgname = safeLog.packageName;
                // A log with a sectionTitle is a header row: only the title text shows and the app
                // layout is hidden.
                if (safeLog.sectionTitle != null) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(safeLog.sectionTitle);
                    holder.titleLayout.setVisibility(View.GONE);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    Drawable icon = null;
                    // The icon and label come from the installed package. A null or empty package
                    // name, or one that is not installed, falls back to the default icon and the
                    // stored appName.
                    if (pkgname != null && !"".equals(pkgname)) {
                        try {
                            icon = packageManager.getApplicationIcon(pkgname);
                            ApplicationInfo appInfos = packageManager.getApplicationInfo(pkgname,0);
                            String label = appInfos.loadLabel(packageManager).toString();
                            holder.labelText.setText(label);
                        } catch (NameNotFoundException e) {
                            e.printStackTrace();
                            icon = getResources().getDrawable(R.drawable.default_app_icon);
                            holder.labelText.setText(safeLog.appName);
                        }

                    } else {
                        icon = getResources().getDrawable(R.drawable.default_app_icon);
                        holder.labelText.setText(safeLog.appName);
                    }

                    holder.icon.setImageDrawable(icon);

                    String result_content = "";
                    String result_type = "";

                    // A result of 0 selects the normal label and any other value selects the other
                    // label. This label begins the content text and is coloured further down.
                    if (safeLog.result == 0) {
                        result_type = getString(R.string.log_result_normal);
                    } else {
                        result_type = getString(R.string.log_result_other);
                    }

                    result_content += result_type;

                    // When contentType is 1, the extra label goes between the result label and the
                    // content text.
                    if (safeLog.contentType == 1) {
                        String site = getString(R.string.log_extra_label);
                        result_content += site;
                        result_content += manager.getLogText(safeLog.content);
                    } else {
                        result_content += manager.getLogText(safeLog.content);
                    }
                    holder.contentText.setText(result_content);
                    // Colours characters 0 up to the length of the result label; for example, a
                    // 4-character label colours the first 4 characters. Result 0 uses the normal
                    // colour and any other result uses the other colour.
                    ToastUtils.highlightText(holder.contentText,
                            result_content, 0, result_type
                                    .length(),
                            safeLog.result == 0 ? getResources().getColor(
                                    R.color.log_result_normal_color)
                                    : getResources().getColor(
                                    R.color.log_result_other_color));

                    // When there is a number, the detail line reads "to: " plus the number, with
                    // the contact name on a second line if one is set. Without a number the detail
                    // line is hidden.
                    if (safeLog.number != null) {
                        String person = "to: ";
                        person += safeLog.number;
                        if (safeLog.contactName != null) {
                            person += "\n";
                            person += safeLog.contactName;

                        }
                        holder.detailText.setVisibility(View.VISIBLE);
                        holder.detailText.setText(person);
                    } else {
                        holder.detailText.setVisibility(View.GONE);
                    }
                    // The timestamp is formatted by ToastUtils.formatTime.
                    holder.stampText.setText(ToastUtils.formatTime(safeLog.time));
                }

            } catch (Exception e) {
                // A failure while binding is printed, and the row is returned as far as it was
                // bound.
                e.printStackTrace();
            }
            return view;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only passes the call to the superclass, so no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
