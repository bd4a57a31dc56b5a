/*
 * Shows a password settings screen with two entries. The first opens a modify-password dialog, or
 * launches a separate password-setup activity when no password is stored yet. The second texts the
 * stored password to the configured safe mobile number after a confirmation dialog. Dialogs go
 * through the showDialog/onCreateDialog mechanism with DialogUtil, which calls back into this
 * activity's listener methods with the dialog id. The activity observes the shared
 * ZendeRenObservable from onCreate until onDestroy and redraws the first entry's label when the
 * value 10 is broadcast.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;
import com.lenovo.safecenter.platform.PlatformConfig;
import com.lenovo.safecenter.utils.Const;
import com.lenovo.safecenter.utils.DialogUtil;
import com.lenovo.safecenter.utils.ZendeRenObservable;
import com.lenovo.safecenter.utils.TrackEvent;
import com.lenovo.safecenter.utils.WflUtils;

import java.util.Observable;
import java.util.Observer;

public class SettingPasswordActivity extends Activity implements View.OnClickListener,
                                                                DialogUtil.ModifyPasswordDialogListener,
                                                                DialogUtil.WarnDialogListener,
                                                                Observer {

    /**
     * Dialog ids are passed to showDialog and switched on in onCreateDialog. DialogUtil echoes
     * them back to the listener callbacks, so each callback can tell which dialog answered.
     */
    private static final int DIALOG_MODIFY_PASSWORD = 0;

    public static final int DIALOG_SEND_PASSWORD    = 1;

    public static final int DIALOG_RESET_PASSWORD   = 2;

    private ZendeRenObservable mZendeRenObservable;

    private AppDatabase      mAppDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_passwrod);
        // The shared observable comes from the application context and outlives this activity, so
        // onDestroy must call deleteObserver. Otherwise it keeps holding and notifying a finished
        // activity.
        mZendeRenObservable = ZendeRenObservable.get(getApplicationContext());
        mZendeRenObservable.addObserver(this);
        initTopBar();
        initData();
        initView();
    }

    private void initTopBar() {
        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(R.string.pwd_set);

    }

    private void initData() {
        mAppDatabase = new AppDatabase(getApplicationContext());
    }

    private void initView() {
        TextView tv_modify_password = (TextView) findViewById(R.id.modify_password);
        TextView tv_retrieve_password = (TextView) findViewById(R.id.retrieve_password);
        tv_modify_password.setOnClickListener(this);
        tv_retrieve_password.setOnClickListener(this);
        // Without a safe mobile number there is nowhere to send the password, so the retrieve
        // entry is disabled and greyed. setClickable(false) has to come after setOnClickListener,
        // because setting a listener makes the view clickable again.
        if(TextUtils.isEmpty(Const.getSafe_mobile_number()))
        {
            tv_retrieve_password.setClickable(false);
            tv_retrieve_password.setTextColor(getResources().getColor(R.color.gray2));
        }
        refreshModifyPasswordContent();
    }

    /**
     * The label comes from Const.hasPassword() each time. It is called once at startup and again
     * from update() whenever another component broadcasts 10.
     */
    private void refreshModifyPasswordContent() {
        TextView tv_modify_password = (TextView) findViewById(R.id.modify_password);
        boolean hasPassword = Const.hasPassword();
        if (hasPassword) {
            tv_modify_password.setText(R.string.modify_password);
        } else {
            tv_modify_password.setText(R.string.setting_password_text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_password:
                boolean hasPassword = Const.hasPassword();
                if (hasPassword) {
                    // The keyboard toggle is posted 500 ms ahead so it lands after the dialog is
                    // up. removeDialog drops the cached instance, which forces onCreateDialog to
                    // rebuild it with the password stored now rather than one captured earlier.
                    mHandler.sendEmptyMessageDelayed(1, 500);
                    removeDialog(DIALOG_MODIFY_PASSWORD);
                    showDialog(DIALOG_MODIFY_PASSWORD);
                } else {
                    // With no stored password there is nothing to modify, so the separate setup
                    // activity is started by its class name instead of showing a dialog.
                    WflUtils.startSettingPasswordActivity(this, "com.lenovo.safecenter.safemode.SettingPassword");
                }
                break;
            case R.id.retrieve_password:
                showDialog(DIALOG_SEND_PASSWORD);
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_MODIFY_PASSWORD:
                // The currently stored password is handed to the dialog at creation time.
                // showDialog caches dialogs by id, so this value stays current only because
                // onClick removes the dialog first.
                dialog = DialogUtil.createModifyPasswordDialog(this, id, Const.getPassword(), this);
                break;
            case DIALOG_SEND_PASSWORD:
                dialog = DialogUtil.createRetrievePasswordDialog(this, id,
                        getString(R.string.send_password_to_safe_phone),
                        getString(R.string.note_will_send_one_sms), this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onModifyPasswordOk(int id, String newPassword) {
        switch (id) {
            case DIALOG_MODIFY_PASSWORD:
                // Only the modify dialog's result is persisted, through WflUtils together with
                // this activity's database helper.
                WflUtils.savePassword(getApplicationContext(), mAppDatabase, newPassword);
                break;
            default:
                break;
        }
    }

    @Override
    public void onModifyPasswordCancel(int id) {
        
    }

    @Override
    public void onWarnDialogOk(int id) {
        switch (id) {
            case DIALOG_SEND_PASSWORD:
                // Only confirmation of the send dialog triggers the SMS; other ids are ignored.
                sendSmsPassword();
                break;
            default:
                break;
        }
    }

    private void sendSmsPassword() {
        Resources res = getResources();
        // The message is the localized template with the stored password substituted, followed by
        // a fixed suffix string. It is sent to the same safe number that initView checked for
        // emptiness.
        String text = String.format(res.getString(R.string.send_sms_password_to_safephonenumber_text),
                Const.getPassword());
        text = text + getString(R.string.from_lesecurity);
        PlatformConfig.sendSms(this, Const.getSafe_mobile_number(), text, true);
    }

    @Override
    public void onWarnDialogCancel(int id) {
        // Removing the dialog on cancel discards the cached instance, so the next showDialog
        // builds it again through onCreateDialog.
        removeDialog(id);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs on the UI thread. It only reacts to what == 1, which onClick posts.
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

    @Override
    public void update(Observable observable, Object data) {
        // Only Integer payloads are inspected. The value 10 re-reads the password state and
        // relabels the first entry, and every other value is ignored.
        if (data instanceof Integer) {
            switch ((Integer) data) {
                case 10:
                    refreshModifyPasswordContent();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onPause() {
        TrackEvent.trackPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        TrackEvent.trackResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mZendeRenObservable.deleteObserver(this);
        super.onDestroy();
    }
}
