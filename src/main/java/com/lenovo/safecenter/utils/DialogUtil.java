/*
 * Builds the settings dialogs of the older screens on CustomDialog.DialogBuilder. Most factories
 * return the dialog unshown for the screen to show; showInputPasswordDialog shows its own. Each
 * button passes the caller's id back, so one listener can serve several dialogs. Number fields are
 * read only when a button is clicked and are parsed leniently, with empty or bad text read as 0.
 * The traffic-query and update-mode dialogs call Const.init before reading or writing settings
 * through Const.
 */
package com.lenovo.safecenter.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;

/**
 * The settings dialogs of the first-generation screens (numbers, password change, warnings),
 * built on CustomDialog; each reports back to the screen through its listener with the dialog id.
 */
public final class DialogUtil {

    /**
     * Both callbacks get the number parsed from the field, and Cancel passes it too.
     */
    public interface SettingNumberDialogListener {
        void onSettingNumberDialogOK(int id, int number);

        void onSettingNumberDialogCancel(int id, int number);
    }

    /**
     * OK gets the parsed value; Cancel always gets null.
     */
    public interface SettingFloatNumberDialogListener {
        void onSettingFloatNumberDialogOK(int id, Float number);

        void onSettingFloatNumberDialogCancel(int id, Float number);
    }

    public interface WarnDialogListener {
        void onWarnDialogOk(int id);

        void onWarnDialogCancel(int id);
    }

    public interface ModifyPasswordDialogListener {
        void onModifyPasswordOk(int id, String newPassword);

        void onModifyPasswordCancel(int id);
    }

    /**
     * A plain EditText with only the input type set; the layout is left to the caller.
     */
    private static EditText input(Activity activity, int type) {
        EditText edit = new EditText(activity);
        edit.setInputType(type);
        return edit;
    }

    /** A whole number; an empty field counts as 0. */
    public static Dialog createSettingNumberDialog(Activity activity, final int id, final SettingNumberDialogListener listener) {
        final EditText edit = input(activity, InputType.TYPE_CLASS_NUMBER);
        return new CustomDialog.DialogBuilder(activity).setCustomView(edit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The field is parsed at click time, so the listener gets what was typed
                        // last.
                        listener.onSettingNumberDialogOK(id, number(edit));
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSettingNumberDialogCancel(id, number(edit));
                    }
                }).create();
    }

    private static int number(EditText edit) {
        String text = edit.getText().toString().trim();
        try {
            // "  42 " gives 42, an empty field gives 0, and text too big for an int, such as
            // "99999999999", throws and also gives 0.
            return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The traffic used this month as the operator reports it, in MB. */
    public static Dialog showCheckTrafficDialog(Activity activity, final int id, final SettingFloatNumberDialogListener listener) {
        // The decimal flag lets values such as "12.5" be typed.
        final EditText edit = input(activity, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        return new CustomDialog.DialogBuilder(activity).setCustomView(edit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = edit.getText().toString().trim();
                        Float number;
                        try {
                            // "1.5" gives 1.5; a lone "." makes Float.valueOf throw and gives 0.
                            number = TextUtils.isEmpty(text) ? 0f : Float.valueOf(text);
                        } catch (NumberFormatException e) {
                            number = 0f;
                        }
                        listener.onSettingFloatNumberDialogOK(id, number);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the whole-number dialog, Cancel does not read the field.
                        listener.onSettingFloatNumberDialogCancel(id, null);
                    }
                }).create();
    }

    /** The operator's query number and code for the traffic-and-SMS balance SMS, kept in Const's settings. */
    public static Dialog createSettingTrafficSmsQueryDialog(Activity activity, int id) {
        // init comes first because the fields are filled from mDefaultPreference.
        Const.init(activity);
        final EditText number = input(activity, InputType.TYPE_CLASS_PHONE);
        final EditText code = input(activity, InputType.TYPE_CLASS_TEXT);
        // Filled with the saved values, or empty the first time.
        number.setText(Const.mDefaultPreference.getString("traffic_sms_query_number", ""));
        code.setText(Const.mDefaultPreference.getString("traffic_sms_query_code", ""));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(number);
        layout.addView(code);
        return new CustomDialog.DialogBuilder(activity).setCustomView(layout)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed values are saved only on confirm; Cancel discards any edits.
                        Const.mDefaultPreference.edit().putString("traffic_sms_query_number", number.getText().toString().trim())
                                .putString("traffic_sms_query_code", code.getText().toString().trim()).commit();
                    }
                }).setNegativeButton(R.string.cancel, null).create();
    }

    /** One of the update_mode entries; the chosen index goes to the listener. */
    public static Dialog createAutoUpdateRatechoice(Activity activity, final int id, final SettingNumberDialogListener listener) {
        Const.init(activity);
        return new CustomDialog.DialogBuilder(activity)
                .setSingleChoiceItems(R.array.update_mode, Const.getAuto_update_mode(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSettingNumberDialogOK(id, which);
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * The old password (asked only when one is set), the new one and its confirmation; a wrong old
     * password, an empty new one or a mismatch keeps the dialog open with a toast.
     */
    public static Dialog createModifyPasswordDialog(final Activity activity, final int id, final String oldPassword,
                                                    final ModifyPasswordDialogListener listener) {
        // All three fields are always created, but the old-password field is only added to the
        // layout when a password exists.
        final EditText old = input(activity, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        final EditText pwd = input(activity, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        final EditText confirm = input(activity, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(oldPassword)) {
            layout.addView(old);
        }
        layout.addView(pwd);
        layout.addView(confirm);
        return new CustomDialog.DialogBuilder(activity).setCustomView(layout)
                .setPositiveButtonNoDismiss(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String newPassword = pwd.getText().toString();
                        // The checks run in order: wrong old password, then empty new one, then
                        // mismatch. With old "1234" typed correctly, new "5678" and confirm
                        // "5679", only the mismatch toast shows.
                        if (!TextUtils.isEmpty(oldPassword) && !oldPassword.equals(old.getText().toString())) {
                            Toast.makeText(activity, R.string.password_wrong, Toast.LENGTH_SHORT).show();
                        } else if (newPassword.length() == 0) {
                            Toast.makeText(activity, R.string.password_empty, Toast.LENGTH_SHORT).show();
                        } else if (!newPassword.equals(confirm.getText().toString())) {
                            Toast.makeText(activity, R.string.password_mismatch, Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onModifyPasswordOk(id, newPassword);
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is told of a cancel even though nothing was checked.
                        listener.onModifyPasswordCancel(id);
                    }
                }).create();
    }

    public static Dialog createRetrievePasswordDialog(Activity activity, final int id, String title, String message,
                                                      final WarnDialogListener listener) {
        return new CustomDialog.DialogBuilder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onWarnDialogOk(id);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onWarnDialogCancel(id);
                    }
                }).create();
    }

    /** Manual library update: 2 asks before updating over the mobile network, 3 says all is new, 4 that there is no network. */
    public static Dialog createManualUpdateDialog(Activity activity, final int id, final WarnDialogListener listener) {
        // Any id other than 2 or 3 gets the no-network message, so id 4 and any unknown id look
        // the same.
        int message = id == 2 ? R.string.manual_update_mobile_note
                : id == 3 ? R.string.manual_update_all_new_note : R.string.manual_update_no_net_note;
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity).setTitle(R.string.update_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onWarnDialogOk(id);
                    }
                });
        // Only the mobile-network prompt has a Cancel button; the other messages have just OK.
        if (id == 2) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.onWarnDialogCancel(id);
                }
            });
        }
        return builder.create();
    }

    /**
     * Asks for the password before a protected screen (4: the anti-theft settings) opens; message 1
     * goes to the handler once the dialog shows, for the soft keyboard.
     */
    public void showInputPasswordDialog(final Activity activity, final int id, Handler handler) {
        // The shared input layout is reused with its bottom part hidden and its message set for
        // this dialog.
        View view = LayoutInflater.from(activity).inflate(R.layout.input_password, null);
        view.findViewById(R.id.input_bottom_layout).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.txt_message)).setText(R.string.input_privacy_pwd);
        final EditText edit = (EditText) view.findViewById(R.id.edt_input_pwd);
        // Shown here and not returned, so the caller has no handle to dismiss it.
        new CustomDialog.DialogBuilder(activity).setTitle(R.string.input_pwd).setCustomView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String password = edit.getText().toString();
                        // An empty field is reported before comparing with the stored password
                        // from Const.getPassword. A correct password starts an activity only for
                        // id 4; other ids get no further action here.
                        if (password.length() == 0) {
                            Toast.makeText(activity, R.string.error_tips_null, Toast.LENGTH_SHORT).show();
                        } else if (!password.equals(Const.getPassword())) {
                            Toast.makeText(activity, R.string.pwd_error, Toast.LENGTH_SHORT).show();
                        } else if (id == 4) {
                            // Opens the anti-theft settings by action name, not by class.
                            activity.startActivity(new Intent("com.lenovo.safecenter.AgainstTheftSet"));
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        // The fixed 500 ms delay lets the dialog reach the screen before the handler acts on
        // message 1.
        handler.sendEmptyMessageDelayed(1, 500);
    }
}
