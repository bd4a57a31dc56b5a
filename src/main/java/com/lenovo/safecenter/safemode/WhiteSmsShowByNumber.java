/*
 * Shows the locally stored message thread for the one phone number passed in the "number" intent
 * extra, sends new messages to it, and offers delete or call actions on each message. onCreate
 * builds the views, loads the thread from AppDbHelper, picks a title, and registers for EventBus
 * events and screen-off broadcasts; onDestroy undoes both registrations. Each send goes through
 * PlatformConfig.sendSms, records the outgoing message in the local store, reloads the list and
 * posts message 5 to the handler so the newest row scrolls into view. The activity finishes itself
 * when the screen turns off or when it resumes more than 112000 ms after stopping.
 */
package com.lenovo.safecenter.safemode;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.adapter.AppInfoAdapter;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.alert.StringStore;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.platform.PlatformConfig;
import com.lenovo.safecenter.services.SecurityService;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.ActivityStack;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.NotificationIds;
import com.lenovo.safecenter.utils.SafeModeState;
import com.lenovo.safecenter.sim.AntiThiefSimCardUtil;

import java.util.List;

import galdevio.event.EventBus;
import com.lenovo.safecenter.R;

public class WhiteSmsShowByNumber extends BaseTitleActivity {
    ListView listView;
    Button sendButton, sendSilentButton;
    EditText contentEdit;
    LinearLayout bottomLayout;
    private TextView emptyView;
    List<CallSmsRecord> conversations;
    String phoneNumber;
    FileSizeUtils helper;
    /**
     * Index of the row last tapped; the dialog's delete action later uses it to remove the same
     * entry from the in-memory list.
     */
    int selectedPosition = 0;
    AppDbHelper smsDao;
    private AppInfoAdapter adapter;
    /**
     * Display name for this thread, chosen in onCreate; each outgoing record stores it as its
     * name.
     */
    String contactAddress;
    private ScreenOffReceiver screenOffReceiver;
    CallSmsRecord contact;// (所发短信对应的通讯录联系人，若有的话)
    private TextView hintView;

    /**
     * Message 5 scrolls the list to its last row; send, load and reload paths post it after
     * replacing the adapter.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // Guard keeps the scroll target from becoming -1 when the thread is empty.
                    if (conversations.size() > 0)
                        listView.setSelectionFromTop(conversations.size() - 1, 0);
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.white_sms_show_by_number);
        // Registration lets onEventMainThread receive StringStore events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        // Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        listView = (ListView) findViewById(R.id.sms_list);
        listView.setDivider(null);
        emptyView = (TextView) findViewById(R.id.empty_text);

        sendButton = (Button) findViewById(R.id.send_button);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        hintView = (TextView) findViewById(R.id.hint_text);
        hintView.setVisibility(View.GONE);
        contentEdit.setVisibility(View.VISIBLE);
        sendSilentButton = (Button) findViewById(R.id.send_second_button);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        bottomLayout.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.send_first_sim);
        phoneNumber = getIntent().getStringExtra("number");
        helper = new FileSizeUtils();
        smsDao = new AppDbHelper(this);
        // A null result means the number has no contact entry; the send handlers then also copy
        // the sent message into the system SMS provider.
        contact = ActivityStack.queryContact(this, phoneNumber);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                selectedPosition = position;
                final CallSmsRecord con = (CallSmsRecord) listView.getItemAtPosition(position);
                String title = "";
                String[] choices = new String[]{
                        getString(R.string.delete),
                        getString(R.string.call)
                };
                String[] secondchoices = new String[]{
                        getString(R.string.delete)
                };
                // Only records with type 1 get the Call choice; any other type gets Delete alone,
                // so index 0 is always Delete and index 1 is Call.
                if (con.getSmsType() != 1) {
                    choices = secondchoices;
                }
                // Dialog title falls back to the record's phone number when it has no name.
                title = con.getName();
                if (TextUtils.isEmpty(con.getName())) {
                    title = con.getPhoneNumber();
                }
                CustomDialog dialog = new CustomDialog.DialogBuilder(WhiteSmsShowByNumber.this)
                        .setTitle(title)
                        .setItems(choices, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        smsDao.deleteSms(con.getId());
                                        // The row is removed both from the store and from the
                                        // in-memory list, so the list stays in step without a full
                                        // reload.
                                        conversations.remove(selectedPosition);
                                        // When the last row is deleted, the thread is re-read and
                                        // a new adapter installed; otherwise only the existing
                                        // rows are redrawn.
                                        if (conversations.size() == 0) {
                                            reloadConversations();
                                        }
                                        listView.invalidateViews();
                                        break;
                                    case 1:
                                        try {
                                            // ACTION_CALL places the call directly; any exception
                                            // from starting it is caught and reported with a
                                            // toast.
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + con.getPhoneNumber()));
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            Toast.makeText(WhiteSmsShowByNumber.this,
                                                    R.string.call_failed,
                                                    Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 2:
                                        SecurityService.lastSmsTime =System.currentTimeMillis();

                                        ContentValues values = new ContentValues();
                                        values.put("address", con.getPhoneNumber());
                                        values.put("date", String.valueOf(con.getDate()));
                                        values.put("read", Integer.valueOf(1));
                                        values.put("status", Integer.valueOf(-1));
                                        values.put("type", Integer.valueOf(con.getSmsType()));
                                        values.put("body", con.getSmsContent());
                                        getContentResolver().insert(Uri.parse("content://sms"), values);

                                        smsDao.deleteSms(con.getId());
                                        conversations.remove(selectedPosition);
                                        if (conversations.size() == 0) {
                                            reloadConversations();
                                        }
                                        listView.invalidateViews();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).create();
                dialog.show();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty input does nothing, so no blank message is sent or stored.
                if (contentEdit.getText() == null || contentEdit.getText().toString().equals("")) {
                    return;
                }
                String sendMessage = contentEdit.getText().toString();
                // On multi-SIM devices the slot argument 0 goes with this first-SIM button and 1
                // with the second button; single-SIM devices use the boolean overload.
                if (new AntiThiefSimCardUtil(WhiteSmsShowByNumber.this).isMultiSim()) {

                    // Airplane mode aborts the send with a toast before anything is sent or
                    // stored.
                    if (Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
                        Toast.makeText(WhiteSmsShowByNumber.this,
                                getString(R.string.airplane_mode_toast),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    PlatformConfig.sendSms(WhiteSmsShowByNumber.this, phoneNumber, sendMessage, 0);
                } else {

                    if (Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
                        Toast.makeText(WhiteSmsShowByNumber.this,
                                getString(R.string.airplane_mode_toast),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    PlatformConfig.sendSms(WhiteSmsShowByNumber.this, phoneNumber, sendMessage, true);

                }
                Const.pending = false;
                // Type 2 is the standard Android sent-message type; incoming records use type 1,
                // which is what enables the Call choice.
                int type = 2;
                CallSmsRecord sms = new CallSmsRecord();
                sms.setSmsContent(sendMessage);
                sms.setSmsType(type);
                // The date is stored as a millisecond timestamp string.
                sms.setDate(String.valueOf(System.currentTimeMillis()));
                sms.setPhoneNumber(phoneNumber);
                sms.setRead(0);
                sms.setName(contactAddress);
                smsDao.insertSms(sms);

                SecurityService.lastSmsTime =System.currentTimeMillis();

                // Reload comes before the scroll message so that handler 5 reads the size of the
                // fresh list.
                reloadConversations();
                handler.sendEmptyMessage(5);

                // Only numbers not found in contacts get a copy in the system SMS provider.
                if (contact == null) {


     WhiteSmsShowByNumber.saveToSmsProvider(sms, WhiteSmsShowByNumber.this);
                }
                Log.i("size", conversations.size()+"666"+sendMessage);
                contentEdit.setText("");
            }
        });
        sendSilentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty covers both a null and an empty input.
                if (TextUtils.isEmpty(contentEdit.getText())) {
                    return;
                }
                // Here the airplane check wraps the whole send; the toast appears only in the else
                // branch and nothing is stored.
                if (Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0) {

                    PlatformConfig.sendSms(WhiteSmsShowByNumber.this, phoneNumber, contentEdit.getText()
                            .toString(), 1);
                    Const.pending = false;
                    int type = 2;
                    CallSmsRecord sms = new CallSmsRecord();
                    sms.setSmsContent(contentEdit.getText().toString());
                    sms.setSmsType(type);
                    sms.setDate(String.valueOf(System.currentTimeMillis()));
                    sms.setPhoneNumber(phoneNumber);
                    sms.setRead(0);
                    sms.setName(contactAddress);
                    smsDao.insertSms(sms);

                    SecurityService.lastSmsTime =System.currentTimeMillis();

                    reloadConversations();
                    handler.sendEmptyMessage(5);

                    if (contact == null) {


                        WhiteSmsShowByNumber.saveToSmsProvider(sms, WhiteSmsShowByNumber.this);
                    }
                    contentEdit.setText("");
                } else {
                    Toast.makeText(WhiteSmsShowByNumber.this,
                            getString(R.string.airplane_mode_toast),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Added to the shared activity list; onDestroy removes it again.
        ActivityStack.activities.add(this);

        // The state array is read at indexes 0 and 1. Each SIM button is enabled when its slot is
        // ready or locked by PIN or PUK, and disabled in any other state.
        int[] slotStates = new AntiThiefSimCardUtil(this).getSimStates();
        if (new AntiThiefSimCardUtil(this).isMultiSim()) {// 双SIM卡判断
            sendSilentButton.setVisibility(View.VISIBLE);
            if (slotStates[0] == TelephonyManager.SIM_STATE_READY
                    || slotStates[0] == TelephonyManager.SIM_STATE_PIN_REQUIRED
                    || slotStates[0] == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }

            if (slotStates[1] == TelephonyManager.SIM_STATE_READY
                    || slotStates[1] == TelephonyManager.SIM_STATE_PIN_REQUIRED
                    || slotStates[1] == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                sendSilentButton.setEnabled(true);
            } else {
                sendSilentButton.setEnabled(false);
            }
        } else {
            // Single-SIM devices get the plain send label and no second button.
            sendButton.setText(R.string.send);
            sendSilentButton.setVisibility(View.GONE);
        }

        // Turning the screen off finishes this activity; the receiver is unregistered in
        // onDestroy.
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter f = new IntentFilter("android.intent.action.SCREEN_OFF");
        registerReceiver(screenOffReceiver, f);
        conversations = smsDao.getSmsByNumber(phoneNumber);
            if (conversations.size() >= 0) {
                // Title order is the name stored on the first record, then the contact's name,
                // then the raw number. Names go through abbreviateAddress; the number is shown as
                // is.
                if (conversations.size() > 0 &&
                        !TextUtils.isEmpty(conversations.get(0).getName())) {
                    contactAddress = conversations.get(0).getName();
                    setTitleBar(R.drawable.title_icon,
                            abbreviateAddress(conversations.get(0).getName()));

                } else {
                    if (contact != null) {
                        if (TextUtils.isEmpty(contact.getName())) {
                            contactAddress = phoneNumber;
                            setTitleBar(R.drawable.title_icon, phoneNumber);
                        } else {
                            contactAddress = contact.getName();
                            setTitleBar(R.drawable.title_icon, abbreviateAddress(contact.getName()));
                        }
                    } else {
                        contactAddress = phoneNumber;
                        setTitleBar(R.drawable.title_icon, phoneNumber);
                    }
                }
                // The empty view is shown in place of the list whenever the adapter has no rows.
                listView.setEmptyView(emptyView);// 添加emptyview
                adapter = new AppInfoAdapter(this, conversations);
                listView.setAdapter(adapter);
                handler.sendEmptyMessage(5);
            }

    }

    /**
     * A matching event reloads, marks the thread read and scrolls to the end. The WHITE_SMS
     * notification is cancelled for every event, whatever its number.
     */
    public void onEventMainThread(StringStore event) {
            if(event.getString("number").equals(phoneNumber)) {
            reloadConversations();
            smsDao.markSmsRead(phoneNumber);
            listView.setSelectionFromTop(conversations.size() - 1, 0);
        }
        NotificationManager nmanager = (NotificationManager) this.getSystemService(
                Context.NOTIFICATION_SERVICE);
        nmanager.cancel(NotificationIds.WHITE_SMS);
    }

    /**
     * Counts display width: code points 0 to 0xFF count 1 and all others count 2. Above 14, the
     * first 6 chars plus "..." are returned. Example: 15 ASCII chars count 15, giving 6 chars plus
     * "..."; 7 CJK chars count exactly 14 and stay whole. Since each char adds at most 2, a count
     * above 14 implies at least 8 chars, so substring(0, 6) stays in range.
     */
    private static String abbreviateAddress(String address) {
        int count = 0, i;
        for (i = 0; i < address.length(); i++) {
            int code = Character.codePointAt(address, i);
            if (code >= 0 && code <= 0xFF) {
                count++;
            } else {
                count += 2;
            }
        }

        if (count > 14) {
            return address.substring(0, 6) + "...";
        } else {
            return address;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other ids fall through.
        if (v.getId() == R.id.back_button) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // lastStopTime of 0 means the activity has not stopped since it was created. If more than
        // 112000 ms have passed since onStop, safe mode is marked inactive and the activity closes
        // instead of resuming.
        if (lastStopTime != 0 && System.currentTimeMillis() - lastStopTime > 112000) {
            SafeModeState.active = false;
            finish();
        } else {

            // Resuming with the thread on screen marks all its messages read.
            smsDao.markSmsRead(phoneNumber);
            ActivityTracker.trackResume(this);
        }
    }

    @Override
    protected void onPause() {
        ActivityTracker.trackPause(this);
        super.onPause();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removal from the shared list happens only when findActivity locates an entry under this
        // class name.
        if (ActivityStack.findActivity("WhiteSmsShowByNumber") != null) {
            ActivityStack.activities.remove(this);
        }
        unregisterReceiver(screenOffReceiver);
        // Clearing safe mode and lastStopTime here matches the timeout path in onResume.
        SafeModeState.active = false;
        lastStopTime = 0;
    }

    /**
     * Set by onStop and read by onResume to measure how long the activity was in the background.
     */
    private long lastStopTime = 0;

    @Override
    protected void onStop() {
        super.onStop();
        // Each stop overwrites the timestamp, so the timeout counts only from the most recent
        // stop.
        lastStopTime = System.currentTimeMillis();
    }

    /**
     * Registered only for SCREEN_OFF, and it acts on that action alone, closing the activity.
     */
    private final class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.SCREEN_OFF")) {
                finish();
            }
        }
    }

    /**
     * Replaces both the list and the adapter, so callers must read the conversations field again
     * afterwards rather than keep an older reference.
     */
    public final void reloadConversations() {
        conversations = smsDao.getSmsByNumber(phoneNumber);
        adapter = new AppInfoAdapter(this, conversations);
        listView.setAdapter(adapter);
    }
    public  static void saveToSmsProvider(CallSmsRecord con, Context context) {
        ContentValues values = new ContentValues();
        final String ADDRESS = "address",
                DATE = "date",
                READ = "read",
                STATUS = "status",
                TYPE = "type",
                BODY = "body";
        values.put(ADDRESS, con.getPhoneNumber());
        values.put(DATE, String.valueOf(con.getDate()));
        values.put(READ, Integer.valueOf(1));
        values.put(STATUS, Integer.valueOf(-1));
        values.put(TYPE, Integer.valueOf(con.getSmsType()));
        values.put(BODY, con.getSmsContent());
        context.getContentResolver().insert(Uri.parse("content://sms"), values);
    }
}
