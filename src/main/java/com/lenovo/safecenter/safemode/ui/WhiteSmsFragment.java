/*
 * Shows a list of message entries by number, loaded with CallDataHelper.loadCalls and passed
 * through SmsFilter, or an empty list while SafeModeDataUtils.isRunning reports true. onCreateView
 * binds the views, onActivityCreated creates the filter and wires the listeners, and onResume then
 * calls reloadList, which needs that filter and the notification manager set up first. While the
 * fragment is resumed, a content observer on SMS_URI posts message 0 to the handler, which reloads
 * the list. onStop unregisters the observer. Tapping a row opens WhiteSmsShowByNumber; a long
 * press offers view, call or delete, and the clear button empties everything after a confirmation.
 */
package com.lenovo.safecenter.safemode.ui;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.safemode.adapter.CallListAdapter;
import com.lenovo.safecenter.safemode.model.CallItem;
import com.lenovo.safecenter.safemode.data.SafeModeDataUtils;
import com.lenovo.safecenter.safemode.utils.CallDataHelper;
import com.lenovo.safecenter.safemode.utils.ListClickState;
import com.lenovo.safecenter.safemode.utils.SafeModeConstants;
import com.lenovo.safecenter.safemode.utils.SmsFilter;
import com.lenovo.safecenter.safemode.utils.ActivityStack;
import com.lenovo.safecenter.dialog.CustomDialog.DialogBuilder;
import com.zenderen.utils.analytics.StatsLogger;
import com.zenderen.utils.notification.NotifyHelper;

import java.util.ArrayList;
import java.util.List;
import com.lenovo.safecenter.R;

public class WhiteSmsFragment extends Fragment {

    private View v;
    ListView lv;
    CallListAdapter adapter;
    /**
     * Row position of the most recent long press, read later by the delete menu item; each new
     * long press overwrites it.
     */
    int p;
    private TextView et;
    private Button clearButton;
    /**
     * Replaced on every reload, and the new adapter is built over it, so in-place removals and
     * clears followed by notifyDataSetChanged update the list view.
     */
    List<CallItem> smsList;
    private SmsFilter filter;
    private NotificationManager nm;

    /**
     * The loading flag stops a reload from starting while another is marked as running, and both
     * branches reset it so an exception cannot block later reloads; the notification is cancelled
     * whether loading succeeded or failed.
     */
    public void reloadList() {
        if (loading)
            return;

        try {
            loading = true;
            // While the mode is running, an empty list is shown, so the empty view with the
            // sms_list_empty text appears instead of rows.
            if (!SafeModeDataUtils.isRunning(getActivity())) {
                smsList = CallDataHelper.loadCalls(getActivity());
                smsList = filter.filter(smsList);
            } else {
                smsList = new ArrayList<CallItem>(0);
            }
            if (et != null) {
                lv.setEmptyView(et);
            }
            // If loading or filtering yields null, the previous adapter and rows stay on screen.
            if (smsList != null) {
                adapter = new CallListAdapter(getActivity(), smsList);
                lv.setAdapter(adapter);
            }
            loading = false;
        } catch (Exception e) {
            loading = false;
        }
        NotifyHelper.cancelNotification(nm, SafeModeConstants.NOTIFICATION_ID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The filter is created here because reloadList dereferences it and is first called from
        // onResume, which comes after onActivityCreated.
        filter = new SmsFilter();
        ActivityStack.activities.add(getActivity());
        et.setText(R.string.sms_list_empty);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListClickState.clicked = true;
                CallItem con = (CallItem) lv.getItemAtPosition(position);
                Intent intent_number = new Intent(getActivity(), WhiteSmsShowByNumber.class);
                intent_number.putExtra("number", con.getNumber());
                startActivity(intent_number);
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public final boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position goes into the field p rather than a captured local, so the delete
                // case removes whichever row was long-pressed last.
                p = position;
                final CallItem con = (CallItem) lv.getItemAtPosition(position);
                String[] items = new String[] {
                        getString(R.string.sms_menu_view),
                        getString(R.string.sms_menu_call),
                        getString(R.string.sms_menu_delete)
                };
                // Contacts without a name fall back to their number as the dialog message.
                String name = con.getName();
                if (con.getName() == null) {
                    name = con.getNumber();
                }
                new DialogBuilder(getActivity()).setMessage(name)
                        .setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // which is the index into items: 0 views the thread, 1 dials the
                                // number, 2 deletes it.
                                switch (which) {
                                    case 0:
                                        try {
                                            Intent intent = new Intent(getActivity(), WhiteSmsShowByNumber.class);
                                            intent.putExtra("number", con.getNumber());
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            Toast.makeText(getActivity(), R.string.action_failed, Toast.LENGTH_SHORT).show();
                                        }
                                        break;

                                    case 1:
                                        try {
                                            // Builds a tel URI from the number, for example 10086
                                            // gives tel:10086, and starts a direct call; any
                                            // exception shows the action_failed toast instead.
                                            Intent intent = new Intent("android.intent.action.CALL",
                                                    Uri.parse(new StringBuilder()
                                                            .append("tel:")
                                                            .append(con.getNumber())
                                                            .toString()));
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            Toast.makeText(getActivity(), R.string.action_failed, Toast.LENGTH_SHORT).show();
                                        }
                                        break;

                                    case 2:
                                        // Deletes the stored records for this number first, then
                                        // removes row p from smsList so the view matches without a
                                        // full reload.
                                        CallDataHelper.deleteByNumber(getActivity(), con.getNumber());
                                        smsList.remove(p);
                                        adapter.notifyDataSetChanged();
                                        lv.invalidateViews();
                                        break;
                                }
                            }
                        }).create().show();
                return true;
            }
        });

        clearButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Clearing does nothing while the mode is running, and the statistics event is
                // only logged when it is not.
                if (!SafeModeDataUtils.isRunning(getActivity())) {
                    StatsLogger.track("CG_PRIVATE", "PcClearPriSms");
                    // With an empty list, no confirmation dialog is shown.
                    if (smsList.size() > 0) {
                        try {
                            new DialogBuilder(getActivity())
                                    .setTitle(R.string.clear_sms_title).setMessage(R.string.clear_sms_message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            StatsLogger.track("CG_PRIVATE", "PbClearSmsOK");
                                            // Clears the stored records with argument -1, then
                                            // empties smsList in place and notifies the adapter so
                                            // the empty view appears.
                                            CallDataHelper.clearAll(getActivity(), -1);
                                            smsList.clear();
                                            adapter.notifyDataSetChanged();
                                            lv.invalidateViews();
                                        }
                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            StatsLogger.track("CG_PRIVATE", "PbClearSmsCancel");
                                        }
                                    }).show();
                        } catch (Exception e) {
                            // the confirmation dialog is optional; failures are ignored
                        }
                    }
                }
            }
        });
        // The notification manager is obtained here because reloadList cancels a notification
        // through nm, and the first reload happens later, in onResume.
        nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        NotifyHelper.cancelNotification(nm, SafeModeConstants.NOTIFICATION_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Clear bar and divider are shown and the header hidden; clearButton and et must be bound
        // here because onActivityCreated uses them without null checks.
        v = inflater.inflate(R.layout.white_sms_fragment, container, false);
        lv = (ListView) v.findViewById(R.id.sms_list);
        et = (TextView) v.findViewById(R.id.empty_text);
        v.findViewById(R.id.clear_bar).setVisibility(View.VISIBLE);
        v.findViewById(R.id.list_divider).setVisibility(View.VISIBLE);
        v.findViewById(R.id.header_bar).setVisibility(View.GONE);
        clearButton = (Button) v.findViewById(R.id.clear_button);
        return v;
    }

    private SmsObserver observer;
    /**
     * Guards reloadList against overlapping runs.
     */
    private boolean loading = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /** Unregisters the SMS observer when close is true, registers it otherwise. */
    private void setObserverEnabled(boolean close) {
        // The observer is created lazily once and reused, so repeated resume/stop cycles register
        // and unregister the same instance.
        ContentResolver r = getActivity().getContentResolver();
        if (close) {
            if (observer != null)
                r.unregisterContentObserver(observer);
        } else {
            if (observer == null)
                observer = new SmsObserver(new Handler());
            // notifyForDescendants is true, so changes under child URIs of SMS_URI also trigger
            // onChange.
            r.registerContentObserver(SafeModeConstants.SMS_URI, true, observer);
        }
    }

    /** Reloads the list shortly after the observed content changes. */
    private final class SmsObserver extends ContentObserver {

        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            // Defers the reload by 100 ms through the fragment's handler instead of reloading in
            // the callback itself; every change posts its own message.
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        reloadList();
        // The observer is only registered when the mode is not running, matching the empty list
        // shown in that state.
        if (!SafeModeDataUtils.isRunning(getActivity())) {
            setObserverEnabled(false);
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        // Unregisters on every stop so content changes no longer trigger reloads while the
        // fragment is stopped.
        setObserverEnabled(true);

    }

    /**
     * Created with the fragment, so reloads run on the thread that constructed it; only message 0
     * triggers a reload and other codes are ignored.
     */
    private final Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    reloadList();
                    break;
            }
        }
    };
}
