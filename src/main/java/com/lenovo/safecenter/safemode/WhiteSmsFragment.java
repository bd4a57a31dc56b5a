/*
 * Shows a list of SMS records loaded from an AppDbHelper store and passed through a FileSizeUtils
 * filter, and lets the user open, call, delete or clear them. onCreateView only finds the views.
 * onActivityCreated then creates the store and filter, wires the click, long-click and clear
 * handlers, cancels the WHITE_SMS notification and registers with the EventNotifier singleton.
 * onResume and event 52 both go through refreshList, which rebuilds smsList and the adapter. The
 * observer registration is removed in onDestroy. Deletes change the store and the in-memory
 * smsList together, so the view updates without a reload.
 */
package com.lenovo.safecenter.safemode;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.NumberListAdapter;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.ActivityStack;
import com.lenovo.safecenter.utils.EventNotifier;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.NotificationIds;
import com.lenovo.safecenter.utils.SafeModeState;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class WhiteSmsFragment extends Fragment implements Observer {
    private View rootView;
    ListView listView;
    private TextView emptyView;
    private Button clearButton;
    NumberListAdapter adapter;
    /**
     * Replaced on every refresh, and the adapter is built over this same list object. Removing
     * from it or clearing it, followed by notifyDataSetChanged, is what updates the screen.
     */
    List<CallSmsRecord> smsList;
    AppDbHelper smsStore;

    /**
     * Written by the long-click handler and read later by the delete menu item. The dialog closes
     * over the record, but deletion removes by this index.
     */
    int selectedPosition;
    /**
     * Guards refreshList against re-entry while a refresh is running. It is reset on both the
     * success path and the exception path.
     */
    private boolean refreshing = false;
    private FileSizeUtils listFilter;
    NotificationManager notificationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_white_sms, container, false);
        listView = (ListView) rootView.findViewById(R.id.white_sms_list);
        emptyView = (TextView) rootView.findViewById(R.id.empty_text);
        // The layout holds several panels. This screen shows the header and clear panels and hides
        // the third.
        rootView.findViewById(R.id.header_panel).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.clear_panel).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.hidden_panel).setVisibility(View.GONE);
        clearButton = (Button) rootView.findViewById(R.id.clear_button);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The store and filter are created here rather than in onCreateView. refreshList, first
        // called from onResume, which runs after this method, needs both of them.
        smsStore = new AppDbHelper(getActivity());
        listFilter = new FileSizeUtils();
        // Adds the hosting activity to the shared static ActivityStack.activities collection.
        ActivityStack.activities.add(getActivity());
        emptyView.setText(R.string.empty_sms_list);
        Log.i("txtEmpty", "" + listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The flag is set before the detail screen is started. Menu item 0 opens the same
                // screen and sets it the same way.
                SafeModeState.smsDetailOpened = true;
                CallSmsRecord con = (CallSmsRecord) listView.getItemAtPosition(arg2);
                Intent intent_number = new Intent(getActivity(), WhiteSmsShowByNumber.class);
                intent_number.putExtra("number", con.getPhoneNumber());
                startActivity(intent_number);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> intArray, View arg1, int arg2,
                                           long arg3) {
                // Saved so the delete branch of the dialog below knows which list entry to remove.
                selectedPosition = arg2;
                final CallSmsRecord con = (CallSmsRecord) listView.getItemAtPosition(arg2);
                final String[] selectItems = new String[]{getString(R.string.menu_view_sms), getString(R.string.menu_call),getString(R.string.menu_delete)};
                // The dialog title is the contact name. If getName returns null, the phone number
                // is used instead; for example, a record with no name and number 5551234 gets the
                // title 5551234.
                String s = con.getName();
                if (con.getName() == null) {
                    s = con.getPhoneNumber();
                }
                CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
                builder.setTitle(s).setItems(selectItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                try {
                                    SafeModeState.smsDetailOpened = true;
                                    Intent smsIntent = new Intent(getActivity(), WhiteSmsShowByNumber.class);
                                    smsIntent.putExtra("number", con.getPhoneNumber());
                                    startActivity(smsIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:
                                try {
                                    // ACTION_CALL dials immediately rather than opening the
                                    // dialer. A failure to start it, such as a missing call
                                    // permission, is caught and shown as the operation_failed
                                    // toast.
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + con.getPhoneNumber()));
                                    startActivity(callIntent);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                // The entry is deleted from the store first and then removed from
                                // the in-memory list at the saved index, so the store and the list
                                // match without running refreshList.
                                smsStore.deleteSmsByNumber(con.getPhoneNumber());
                                smsList.remove(selectedPosition);
                                adapter.notifyDataSetChanged();
                                listView.invalidateViews();
                                break;
                            default:
                        }

                    }
                }).create().show();
                return true;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The confirmation dialog is only offered when the current list has entries. With
                // an empty list the button does nothing.
                if (smsList.size() > 0) {
                    try {
                        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
                        builder.setTitle(R.string.clear_title)
                                .setMessage(R.string.clear_message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The store call receives -1 and the whole in-memory list
                                        // is then emptied. After that the empty view set in
                                        // refreshList is what shows.
                                        smsStore.deleteSms(-1);
                                        smsList.clear();
                                        adapter.notifyDataSetChanged();
                                        listView.invalidateViews();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Any pending WHITE_SMS notification is dismissed as soon as this screen is set up.
        notificationManager.cancel(NotificationIds.WHITE_SMS);
        getActivity().getApplicationContext();
        // Registers for EventNotifier events. It is paired with deleteObserver in onDestroy so
        // that update stops reaching this fragment after it is destroyed.
        EventNotifier.getInstance().addObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the detail screen opened from this list
        // appear on return.
        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getApplicationContext();
        EventNotifier.getInstance().deleteObserver(this);
    }

    private void refreshList() {
        if (!refreshing) {
            try {
                refreshing = true;
                smsList = smsStore.getWhiteSmsList();
                // The raw store result is passed through listFilter, and the filtered list
                // replaces smsList.
                smsList = listFilter.filter(smsList);
                Log.i("txtEmpty", emptyView + "==list" + listView);
                if (emptyView != null) {
                    listView.setEmptyView(emptyView);
                }
                // If the filter yields null, no new adapter is set, and the list view keeps
                // whatever adapter it had before.
                if (smsList != null) {
                    adapter = new NumberListAdapter(getActivity(), smsList);
                    listView.setAdapter(adapter);
                }
                refreshing = false;
            } catch (Exception e) {
                e.printStackTrace();
                refreshing = false;
            }
            // This call sits outside the try, so the notification is cancelled after every refresh
            // attempt, including a failed one.
            notificationManager.cancel(NotificationIds.WHITE_SMS);
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        // Only Integer payloads are considered, and only the value 52 triggers a reload. Every
        // other value, and any non-Integer data, is ignored.
        if (data instanceof Integer) {
            switch ((Integer) data) {
                case 52:
                    refreshList();
                    break;
                default:
                    break;
            }
        }
    }
}
