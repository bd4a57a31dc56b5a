/*
 * Shows the stored contacts as a selectable list and deletes stored data for the chosen numbers.
 * The intent extra "type" decides what gets deleted: 0 deletes only SMS, on the UI thread, and
 * closes at once, while 1 deletes calls and SMS on a worker thread behind a progress dialog. The
 * worker sends message 0 to MessageHandler, which clears the processing flag, dismisses the dialog
 * and closes the screen. The selection lives in each CallSmsRecord's select flag, which the row
 * click and select-all listeners set and the confirm listener reads. Screen-off closes the screen,
 * and onDestroy always sets SafeModeState.enabled to false.
 */
package com.lenovo.safecenter.safemode;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lenovo.safecenter.adapter.SmsListAdapter;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.SafeModeState;

import java.util.ArrayList;
import java.util.List;
import com.lenovo.safecenter.R;

public class ManWhiteSms extends BaseTitleActivity {
    private Button confirmButton;
    Button selectAllButton;
    private Button cancelButton;
    /**
     * Taken from the intent extra "type", defaulting to 0. Any value other than 0 or 1 keeps the
     * layout's button text and makes confirm do nothing.
     */
    int type;
    ListView listView;
    List<CallSmsRecord> contacts;
    private SmsListAdapter adapter;
    AppDbHelper store;
    /**
     * Tracks what the select-all button did last, not whether every row is selected now, so single
     * row toggles do not change it.
     */
    boolean allSelected;
    private ProgressDialog progressDialog;
    private ScreenOffReceiver screenOffReceiver;
    /**
     * Set while the worker thread is deleting, so further confirm clicks are ignored until
     * MessageHandler clears it.
     */
    boolean processing = false;
    /**
     * Built while the activity object is created, so messages from the worker thread are handled
     * on the main thread, where dialog and finish() calls are allowed.
     */
    private Handler handler = new MessageHandler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenOffReceiver);
        // This runs on every close, including screen-off and cancel, so leaving this screen always
        // turns the flag off.
        SafeModeState.enabled = false;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.man_white_sms);
        initTitleBar(R.drawable.title_icon, R.string.man_white_sms_title, null);
        listView = (ListView) findViewById(R.id.contact_list);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        selectAllButton = (Button) findViewById(R.id.select_all_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        store = new AppDbHelper(this);
        allSelected = false;
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            confirmButton.setText(R.string.confirm_sms_only);
        } else if (type == 1) {
            confirmButton.setText(R.string.confirm_calls_and_sms);
        }
        contacts = store.queryContacts();
        // With a null result no adapter is set, and the select-all and confirm listeners both
        // return without doing anything.
        if (contacts != null) {
            adapter = new SmsListAdapter(ManWhiteSms.this, contacts);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is stored on the record object, and invalidateViews redraws the
                // rows so the adapter can show the new state.
                CallSmsRecord con = (CallSmsRecord) listView.getItemAtPosition(position);
                if (con.isSelect()) {
                    con.setSelect(false);
                } else {
                    con.setSelect(true);
                }
                listView.invalidateViews();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contacts == null) {
                    return;
                }
                if (!allSelected) {
                    allSelected = true;
                } else {
                    allSelected = false;
                }
                // The button label is set inside the loop, so on an empty list the flag still
                // flips but the label stays the same.
                for (CallSmsRecord con : contacts) {
                    if (allSelected) {
                        con.setSelect(true);
                        selectAllButton.setText(R.string.deselect_all);
                        Log.i("txt", selectAllButton.getText() + "!isAllSelect");
                    } else {
                        con.setSelect(false);
                        selectAllButton.setText(R.string.select_all);
                        Log.i("txt", selectAllButton.getText() + "isAllSelect");
                    }
                }
                listView.invalidateViews();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Numbers are collected in list order from records whose select flag is set. For
                // example, selecting rows 1 and 3 gives a list of two numbers.
                if (!processing && contacts != null) {
                    List<String> numbers = new ArrayList<String>();
                    for (CallSmsRecord con : contacts) {
                        if (con.isSelect()) {
                            numbers.add(con.getPhoneNumber());
                        }
                    }
                    // With nothing selected, confirm does nothing and the screen stays open.
                    if (numbers.size() > 0) {
                        if (type == 0) {
                            // This deletion runs on the UI thread and finishes before finish() is
                            // called.
                            store.deleteSms(numbers);
                            finish();
                        } else if (type == 1) {
                            deleteNumbers(numbers);
                        }
                    }
                }
            }
        });
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter(
                Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);
    }

    @Override
    protected void onPause() {
        ActivityTracker.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.trackResume(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }

    /**
     * The dialog is shown and processing is set before the thread starts, so a second confirm
     * click in the meantime is ignored.
     */
    public final void deleteNumbers(final List<String> select_numbers) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(
                R.string.processing));
        progressDialog.show();
        processing = true;
        new Thread() {
            @Override
            public final void run() {
                store.deleteCalls(select_numbers);
                store.deleteSms(select_numbers);
                // Message 0 is sent only after both deletes return. If either delete throws, the
                // thread ends without sending it, and the dialog stays open with processing still
                // true.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private final class ScreenOffReceiver extends BroadcastReceiver {

        private ScreenOffReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                finish();
            }
        }
    }

    private final class MessageHandler extends Handler {
        private MessageHandler() {
        }

        @Override
        public final void handleMessage(Message message) {
            // Only what == 0 is acted on, and it marks the end of the deleteNumbers worker. Other
            // values are ignored.
            switch (message.what) {
                case 0:
                    processing = false;
                    if (progressDialog != null) {
                        // dismiss is wrapped in a try block because it can throw if the dialog's
                        // window is already gone, and finish() should still run.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

}
