/*
 * Adds a phone number, with an optional name, to a stored list after checking it, then copies that
 * number's call and SMS history into the same store. The confirm listener checks in order that the
 * field is not empty, that the text matches Patterns.PHONE and that the store has no record for
 * it, and shows a different toast when any check fails. On success it inserts a CallSmsRecord,
 * posts a change notification, starts loadRecords on a worker thread and closes the screen. A
 * receiver registered in onCreate and unregistered in onDestroy closes the screen when the display
 * turns off, and pause and resume are reported to ActivityTracker.
 */
package com.lenovo.safecenter.safemode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.util.List;

public class HandActivity extends BaseTitleActivity {

    EditText numberInput;
    EditText nameInput;
    private Button confirmButton;
    AppDbHelper store;
    FileSizeUtils helper;
    private ScreenOffReceiver screenOffReceiver;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.hand_activity);
        initTitleBar(R.drawable.title_icon, R.string.hand_activity_title, null);
        numberInput = (EditText) findViewById(R.id.number_input);
        nameInput = (EditText) findViewById(R.id.name_input);
        confirmButton = (Button) findViewById(R.id.add_button);
        store = new AppDbHelper(this);
        helper = new FileSizeUtils();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Null or empty text skips every later check and shows number_empty, so nothing
                // reaches the store.
                if (numberInput.getText() != null && !numberInput.getText().toString().equalsIgnoreCase("")) {
                    String number = numberInput.getText().toString();

                    Log.i("match", number + "==" + Patterns.PHONE.matcher(number).matches());
                    if (Patterns.PHONE.matcher(number).matches()) {
                        // The lookup uses the number exactly as typed, and a non-null result means
                        // it is already stored, which shows number_exists.
                        if (store.findByNumber(number) == null) {
                            // The name stays null when the name field is empty, so a record can be
                            // saved without a name.
                            String name = null;
                            if (nameInput.getText() != null && !nameInput.getText().toString().equalsIgnoreCase("")) {
                                name = nameInput.getText().toString();
                            }
                            CallSmsRecord con = new CallSmsRecord();
                            con.setName(name);
                            con.setPhoneNumber(number);
                            // The record keeps both the typed form and the normalized form of the
                            // number.
                            con.setRealNumber(FileSizeUtils.normalizeNumber(number));
                            store.insert(con);
                            // The notification is sent only after insert, so anything it reaches
                            // can already read the new record.
                            FileSizeUtils.notifyChange(HandActivity.this, "com.lenovo.securityperson.change");
                            Toast.makeText(HandActivity.this, R.string.contact_added,
                                    Toast.LENGTH_SHORT).show();
                            // The import thread holds its own reference to con and keeps running
                            // after finish() on the next line, so its writes to the store can
                            // finish after this screen has closed.
                            loadRecords(con);
                            finish();
                        } else {
                            Toast.makeText(HandActivity.this, R.string.number_exists, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HandActivity.this, R.string.number_invalid,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HandActivity.this, R.string.number_empty, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Closing on screen-off means the form never stays open behind the lock screen, and any
        // typed input is dropped.
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter(
                Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar back button is handled here, and it closes the screen.
        if (v.getId() == R.id.title_back) {
            finish();
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This must pair with registerReceiver in onCreate, because unregistering a receiver that
        // was never registered throws.
        unregisterReceiver(screenOffReceiver);
    }

    // Looks up the number's calls and messages and saves them to the store off the UI thread.
    public final void loadRecords(final CallSmsRecord con) {
        new Thread() {
            @Override
            public final void run() {
                try {
                    String optNumber = con.getPhoneNumber();
                    // When needsNormalizing reports a prefix, the queries use the stripped number, and
                    // the stored phone number is passed alongside unchanged.
                    if (FileSizeUtils.needsNormalizing(optNumber)) {
                        optNumber = FileSizeUtils.normalizeNumber(optNumber);
                    }
                    List<CallSmsRecord> call = FileSizeUtils.getCallRecords(HandActivity.this, optNumber,
                            con.getPhoneNumber());
                    List<CallSmsRecord> sms = FileSizeUtils.getSmsRecords(HandActivity.this, optNumber,
                            con.getPhoneNumber(), con.getName());
                    store.saveCalls(call);
                    store.saveSms(sms);
                    // deleteNumberRecords runs only when at least one call or message was found. Its
                    // last argument says whether any SMS were found.
                    if (call.size() > 0 || sms.size() > 0) {
                        FileSizeUtils.deleteNumberRecords(optNumber, HandActivity.this, sms
                                .size() > 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
