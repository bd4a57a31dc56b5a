/*
 * Runs a settings screen whose rows either open EditSettingActivity with a numeric flag or open
 * dialogs that edit a password, three mode choices and an auto-reply text. The SMS mode and the
 * reply text live in the default SharedPreferences, the private-call and app-lock modes live in
 * Settings.System, and the password goes through ActivityStack under the "pwd" key. onCreate reads
 * each stored mode once, keeps it in an index field and shows its label. Each choice dialog
 * re-reads the stored value and lets radio clicks update the index field; only the confirm button
 * writes that index back and refreshes the label. The private-call mode also decides whether the
 * reply-content row is enabled and how its summary is colored.
 */
package com.lenovo.safecenter.safemode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.permission.AppInstallChecker;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.utils.ActivityStack;
import com.lenovo.safecenter.utils.PasswordUtils;

/**
 * Acts as the click listener for every row it registers, so each click arrives at the onClick
 * override below and is dispatched there by view id.
 */
public class NewContractSetting extends BaseTitleActivity {
    /**
     * Enabled or disabled by the SMS mode confirm handler, depending on whether the chosen mode is
     * 0.
     */
    RelativeLayout smsDetailLayout;
    /**
     * Enabled only while the private-call mode is 2, both at startup and after that dialog is
     * confirmed.
     */
    RelativeLayout replyContentLayout;
    TextView smsModeText;
    TextView privateCallText;
    TextView appLockText;
    TextView replyContentText;
    private RelativeLayout smsContractLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout smsModeLayout;
    private RelativeLayout privateCallLayout;
    private RelativeLayout appLockLayout;
    private RelativeLayout otherSettingsLayout;
    private TextView safeBoxText;
    private String selfTag;
    /**
     * Hold the currently selected index of each mode. Radio clicks overwrite them before
     * confirmation and the confirm handlers read them, so they pass the pending choice between the
     * two listeners of one dialog and also index the label arrays.
     */
    int smsModeIndex;
    int privateCallModeIndex;
    int appLockModeIndex;
    /**
     * Indexed by the stored sms_mode value. The order must match
     * R.array.sms_mode_entries, so choice n in the dialog shows label n here. Valid
     * indices are 0 to 3.
     */
    int[] smsModeLabels = new int[]{
            R.string.sms_mode_label_0,
            R.string.sms_mode_label_1,
            R.string.sms_mode_label_2,
            R.string.sms_mode_label_3
    };
    /**
     * Indexed by the privateCall_mode_on system setting, so that setting has to stay within 0 to 2
     * to pick a label; index 2 is the only one that enables the reply-content row.
     */
    int[] privateCallModeLabels = new int[]{
            R.string.private_call_mode_label_0,
            R.string.private_call_mode_label_1,
            R.string.private_call_mode_label_2
    };
    /**
     * Indexed by the app_lock_mode system setting, which is read with a default of 1, so a device
     * with no stored value shows label 1.
     */
    int[] appLockModeLabels = {
            R.string.app_lock_mode_label_0,
            R.string.app_lock_mode_label_1,
            R.string.app_lock_mode_label_2
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_contract_setting);

        initTitleBar(Integer.valueOf(R.drawable.title_icon),
                R.string.new_contract_setting_title, null);
        smsContractLayout = (RelativeLayout) findViewById(R.id.sms_contract_layout);
        passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);
        smsModeLayout = (RelativeLayout) findViewById(R.id.sms_mode_layout);
        appLockLayout = (RelativeLayout) findViewById(R.id.app_lock_layout);
        smsDetailLayout = (RelativeLayout) findViewById(R.id.sms_detail_layout);
        privateCallLayout = (RelativeLayout) findViewById(R.id.private_call_layout);
        replyContentLayout = (RelativeLayout) findViewById(R.id.reply_content_layout);
        otherSettingsLayout = (RelativeLayout) findViewById(R.id.other_settings_layout);
        smsModeText = (TextView) findViewById(R.id.sms_mode_text);
        privateCallText = (TextView) findViewById(R.id.private_call_text);
        appLockText = (TextView) findViewById(R.id.app_lock_text);
        replyContentText = (TextView) findViewById(R.id.reply_content_text);
        safeBoxText = (TextView) findViewById(R.id.safe_box_text);

        selfTag = "self";
        // Every row passes this activity as its listener, and onClick tells the rows apart by view
        // id.
        smsContractLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        smsModeLayout.setOnClickListener(this);
        smsDetailLayout.setOnClickListener(this);
        privateCallLayout.setOnClickListener(this);
        replyContentLayout.setOnClickListener(this);
        otherSettingsLayout.setOnClickListener(this);
        // The app lock option is only offered when the installed safebox is new enough
        if (AppInstallChecker.getVersionCode(this, "com.lenovo.safebox") < 4150020) {
            appLockLayout.setVisibility(View.GONE);
            safeBoxText.setVisibility(View.GONE);
        } else {
            appLockLayout.setVisibility(View.VISIBLE);
            safeBoxText.setVisibility(View.VISIBLE);
            // The listener is registered only in the visible branch, so a hidden app lock row
            // never routes clicks to onClick.
            appLockLayout.setOnClickListener(this);
        }

        // The mode is stored as a string, so it is parsed here; with nothing stored, the default
        // "1" selects smsModeLabels[1].
        smsModeIndex = Integer.parseInt(PreferenceManager
                .getDefaultSharedPreferences(this).getString("sms_mode", "1"));
        smsModeText.setText(highlightText(getString(smsModeLabels[smsModeIndex]), R.color.summary_text));
        // Read from the system-wide settings table rather than from preferences, giving 0 when the
        // key is absent.
        privateCallModeIndex = Settings.System.getInt(getContentResolver(),
                "privateCall_mode_on", 0);
        privateCallText.setText(highlightText(getString(privateCallModeLabels[privateCallModeIndex]), R.color.summary_text));
        appLockModeIndex = Settings.System.getInt(getContentResolver(),
                "app_lock_mode", 1);
        appLockText.setText(highlightText(getString(appLockModeLabels[appLockModeIndex]), R.color.summary_text));
        // Modes 0 and 1 leave the reply row disabled with the plain summary color, and mode 2
        // enables it with the highlight color. Any other value matches no branch and leaves the
        // row as the layout defines it. The private-call confirm handler repeats this same
        // three-way rule, so the two places must change together.
        if (privateCallModeIndex == 0) {
            replyContentLayout.setEnabled(false);
            replyContentText.setText(highlightText(getString(R.string.reply_content_summary), R.color.summary_text));
        } else if (privateCallModeIndex == 1) {
            replyContentLayout.setEnabled(false);
            replyContentText.setText(highlightText(getString(R.string.reply_content_summary), R.color.summary_text));
        } else if (privateCallModeIndex == 2) {
            replyContentLayout.setEnabled(true);
            replyContentText.setText(highlightText(getString(R.string.reply_content_summary), R.color.summary_text_highlight));
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch matches one row id; the title back view only finishes the screen.
        if (v.getId() == R.id.title_back) {
            finish();
        } else if (v.getId() == R.id.sms_contract_layout) {
            // The flag extra tells EditSettingActivity which entry opened it: 1 here, 2 for the
            // SMS detail row and 3 for the other-settings row.
            startActivity(new Intent(NewContractSetting.this,
                    EditSettingActivity.class).putExtra("flag", 1));
        } else if (v.getId() == R.id.password_layout) {
            View view = LayoutInflater.from(this).inflate(R.layout.password_dialog, null);
            final EditText text = (EditText) view.findViewById(R.id.password_input);
            final EditText text1 = (EditText) view.findViewById(R.id.password_confirm_input);

            // When a password is already stored, both fields are prefilled with it, so confirming
            // without edits saves the same value again.
            if (!ActivityStack.getValue("pwd", this).equals("")) {
                text.setText(ActivityStack.getValue("pwd", this));
                text1.setText(ActivityStack.getValue("pwd", this));
            }
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
            builder.setTitle(R.string.password_dialog_title)
                    .setCustomView(view)
                    .setPositiveButtonNoDismiss(R.string.password_ok, new DialogInterface.OnClickListener() {
                        // Both fields blank after trimming gives the empty toast. A save needs
                        // both fields non-blank, the untrimmed first field exactly six characters
                        // long, and the two fields equal, for example "482915" twice. All other
                        // input reaches the last branch. If both trimmed fields have at least six
                        // characters, it reports a mismatch, as for "482915" against "482916".
                        // Otherwise it reports a length error, as for "" against "482915", whose
                        // lengths are 0 and 6.
                        public final void onClick(final DialogInterface dialog, final int n) {

                            if (TextUtils.isEmpty(text.getText().toString()
                                    .trim())
                                    && TextUtils.isEmpty(text1.getText()
                                    .toString().trim())) {
                                Toast.makeText(NewContractSetting.this,
                                        R.string.password_empty,
                                        Toast.LENGTH_SHORT).show();
                            } else if (!TextUtils.isEmpty(text.getText()
                                    .toString().trim())
                                    && !TextUtils.isEmpty(text1.getText()
                                    .toString().trim())
                                    && text.getText().toString()
                                    .length() == 6
                                    && text.getText().toString()
                                    .equals(text1.getText().toString())) {
                                // A password that passes the format checks can still be refused by
                                // PasswordUtils. In that case both fields are cleared, and the
                                // dialog stays open for another try.
                                if (PasswordUtils.isPasswordRejected(getApplicationContext(),
                                        text1.getText().toString())) {
                                    text1.setText("");
                                    text.setText("");
                                    Toast.makeText(
                                            NewContractSetting.this,
                                            R.string.password_rejected,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    ActivityStack.setValue("pwd",
                                            text.getText().toString(),
                                            NewContractSetting.this);
                                    Toast.makeText(
                                            NewContractSetting.this,
                                            R.string.password_saved,
                                            Toast.LENGTH_SHORT).show();
                                    // The dialog is dismissed explicitly only here, after a save;
                                    // each toast-only branch leaves it showing so the input can be
                                    // corrected.
                                    dialog.dismiss();
                                }
                            } else {
                                if ((text.getText().toString().trim()
                                        .length() >= 6)
                                        && (text1.getText().toString().trim()
                                        .length() >= 6)) {
                                    Toast.makeText(
                                            NewContractSetting.this,
                                            R.string.password_mismatch,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(
                                            NewContractSetting.this,
                                            R.string.password_length_invalid,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.password_cancel, new DialogInterface.OnClickListener() {
                        // Does nothing, so cancelling stores no password and keeps the stored one
                        // as it was.
                        public final void onClick(final DialogInterface dialog, int n) {
                        }
                    })
                    .show();
        } else if (v.getId() == R.id.sms_mode_layout) {
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
            // Re-reads the stored mode so that a choice clicked in an earlier dialog that was
            // never confirmed does not carry over into the index field.
            smsModeIndex = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("sms_mode", "1"));
            builder.setTitle(R.string.sms_mode_dialog_title)
                    .setSingleChoiceItems(R.array.sms_mode_entries,
                            Integer.parseInt(
                                    PreferenceManager.getDefaultSharedPreferences(this).getString("sms_mode", "1")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(final DialogInterface dialogInterface,
                                                          final int n) {
                                    // Only records the pending choice; nothing is stored or shown
                                    // until the confirm button is pressed.
                                    smsModeIndex = n;
                                }
                            }
                    )
                    .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface,
                                                  final int n) {
                            // The label and the stored string come from the same index. For
                            // example, picking item 3 shows smsModeLabels[3] and stores "3", which
                            // onCreate later parses back to 3.
                            smsModeText.setText(highlightText(getString(smsModeLabels[smsModeIndex]), R.color.summary_text));
                            PreferenceManager
                                    .getDefaultSharedPreferences(NewContractSetting.this)
                                    .edit()
                                    .putString("sms_mode", String.valueOf(smsModeIndex)).commit();
                            // Mode 0 disables the SMS detail row and every other mode enables it;
                            // this runs after the preference has been written.
                            if (smsModeIndex == 0) {
                                smsDetailLayout.setEnabled(false);
                            } else {
                                smsDetailLayout.setEnabled(true);
                            }
                        }

                    })
                    .show();
        } else if (v.getId() == R.id.sms_detail_layout) {
            startActivity(new Intent(NewContractSetting.this,
                    EditSettingActivity.class).putExtra("flag", 2));
        } else if (v.getId() == R.id.private_call_layout) {
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
            // Re-reads the system setting for the same reason as the SMS dialog, so an unconfirmed
            // earlier click does not linger in the index.
            privateCallModeIndex = Settings.System.getInt(getContentResolver(), "privateCall_mode_on", 0);
            builder.setTitle(R.string.private_call_mode_dialog_title)
                    .setSingleChoiceItems(R.array.private_call_mode_entries,
                            Settings.System.getInt(
                                    getContentResolver(), "privateCall_mode_on",
                                    0),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(
                                        final DialogInterface dialogInterface,
                                        final int n) {
                                    // Records the pending choice only; the system setting is
                                    // written on confirm.
                                    privateCallModeIndex = n;
                                }
                            })
                    .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface,
                                                  final int n) {
                            privateCallText.setText(highlightText(getString(privateCallModeLabels[privateCallModeIndex]), R.color.summary_text));
                            // This writes to the shared system settings table, which needs the
                            // WRITE_SETTINGS permission. The value is the index selected in
                            // this dialog.
                            Settings.System.putInt(getContentResolver(), "privateCall_mode_on",
                                    privateCallModeIndex);
                            // Keeps the reply row in step with the newly saved mode, using the
                            // same rule as onCreate.
                            if (privateCallModeIndex == 0) {
                                replyContentLayout.setEnabled(false);
                                replyContentText.setText(highlightText(getString(R.string.reply_content_summary), R.color.summary_text));
                            } else if (privateCallModeIndex == 1) {
                                replyContentLayout.setEnabled(false);
                                replyContentText.setText(highlightText(getString(R.string.reply_content_summary), R.color.summary_text));
                            } else if (privateCallModeIndex == 2) {
                                replyContentLayout.setEnabled(true);
                                replyContentText.setText(highlightText(getString(R.string.reply_content_summary), R.color.summary_text_highlight));
                            }
                        }

                    })
                    .show();
        } else if (v.getId() == R.id.app_lock_layout) {
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
            // Re-reads the stored value so the dialog and the index field both start from what is
            // saved, defaulting to 1.
            appLockModeIndex = Settings.System.getInt(getContentResolver(), "app_lock_mode", 1);
            builder.setTitle(R.string.app_lock_mode_dialog_title)
                    .setSingleChoiceItems(R.array.app_lock_mode_entries,
                            Settings.System.getInt(getContentResolver(),
                                    "app_lock_mode", 1),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(
                                        final DialogInterface dialogInterface,
                                        final int n) {
                                    // Records the pending choice only.
                                    appLockModeIndex = n;
                                }
                            }

                    )
                    .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface,
                                                  final int n) {
                            appLockText.setText(highlightText(getString(appLockModeLabels[appLockModeIndex]), R.color.summary_text));
                            Settings.System.putInt(getContentResolver(), "app_lock_mode",
                                    appLockModeIndex);
                            // After the setting is saved, the safebox package's watch-app service
                            // is started with init_app_status set to true. This happens on every
                            // confirm, including when the chosen index is the same as before.
                            Intent mIntent = new Intent(
                                    "com.lenovo.safebox.WATCH_APP_SERVICE");
                            mIntent.putExtra("init_app_status", true);
                            mIntent.setPackage("com.lenovo.safebox"); // a service intent must name its package
                            startService(mIntent);
                        }

                    })
                    .show();
        } else if (v.getId() == R.id.reply_content_layout) {
            View view = LayoutInflater.from(NewContractSetting.this).inflate(
                    R.layout.reply_content_dialog, null);
            LinearLayout layout = (LinearLayout) view
                    .findViewById(R.id.dialog_option_layout);
            // This row does not use the option area of the reply dialog layout, so that area is
            // hidden.
            layout.setVisibility(View.GONE);
            TextView text = (TextView) view.findViewById(R.id.reply_hint_text);
            text.setText(R.string.reply_content_hint);
            final EditText text1 = (EditText) view.findViewById(R.id.reply_content_input);
            // Prefilled from the replypri_content preference, falling back to the
            // reply_content_default string when nothing is stored yet.
            text1.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("replypri_content", getString(R.string.reply_content_default)));
            text1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
            builder.setTitle(R.string.reply_content_dialog_title)
                    .setCustomView(view)
                    .setPositiveButtonNoDismiss(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog,
                                                  int which) {
                            // Emptiness and the 50-character limit are checked on the trimmed
                            // text, but the untrimmed text is stored. For example, "  hello  "
                            // passes with a trimmed length of 5 and is saved with its spaces,
                            // while 51 non-space characters give the too-long toast and keep the
                            // dialog open.
                            if (!TextUtils.isEmpty(text1.getText().toString().trim())) {
                                if (text1.getText().toString().trim().length() > 50) {
                                    Toast.makeText(NewContractSetting.this,
                                            R.string.reply_content_too_long, Toast.LENGTH_SHORT).show();
                                } else {
                                    PreferenceManager
                                            .getDefaultSharedPreferences(NewContractSetting.this)
                                            .edit()
                                            .putString("replypri_content",
                                                    text1.getText().toString())
                                            .commit();
                                    // Dismissed only after a successful save; the empty and
                                    // too-long branches leave the dialog showing.
                                    dialog.dismiss();
                                }
                            } else {
                                Toast.makeText(NewContractSetting.this,
                                        R.string.reply_content_empty, Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }

                    })
                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                        // Does nothing, so cancelling leaves the stored reply text unchanged.
                        @Override
                        public final void onClick(DialogInterface dialog,
                                                  int which) {
                        }
                    })
                    .show();

        } else if (v.getId() == R.id.other_settings_layout) {
            startActivity(new Intent(NewContractSetting.this,
                    EditSettingActivity.class).putExtra("flag", 3));
        }
    }

    /**
     * Wraps the whole string in one foreground-color span. The color argument is resolved through
     * getResources().getColor, so callers pass an R.color resource ID rather than a packed color
     * value. For "On", the span covers offsets 0 to 2, so the entire label takes that color. The
     * result goes straight into setText on the summary views, which is how every mode label and
     * the reply summary get their coloring.
     */
    public final SpannableString highlightText(String str, int color) {
        final SpannableString spannableString = new SpannableString(str);
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(color));
        spannableString.setSpan(colorSpan, 0, str.length(), 0);
        return spannableString;
    }

}
