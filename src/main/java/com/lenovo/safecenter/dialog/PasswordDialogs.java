/*
 * Helpers for the password UI. Two of them post Events on the default EventBus, so a subscriber
 * elsewhere shows or dismisses the password dialog. The third builds and shows the forgot-password
 * dialog directly.
 */
package com.lenovo.safecenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.utils.NetworkUtils;

import galdevio.event.EventBus;

public final class PasswordDialogs {
    public static void dismissPasswordDialog() {
        Event event = new Event(Event.EventType.DISMISS_PASSWORD_DIALOG);
        EventBus.getDefault().post(event);
    }

    /**
     * The action and state travel under the keys "intent_action" and "cur_stat", so the handler
     * must read them with the same keys.
     */
    public static void showPasswordDialog(String action, Context context, int state) {
        Event event = new Event(context, Event.EventType.SHOW_PASSWORD_DIALOG);
        event.putString("intent_action", action);
        event.putInt("cur_stat", state);
        EventBus.getDefault().post(event);
    }

    /**
     * Inflates the layout, sets its note, then builds and shows the dialog in one chain, so the
     * returned Dialog is already visible. OK starts the password-recovery flow through
     * NetworkUtils; the cancel listener has an empty body.
     */
    public static Dialog createForgotPasswordDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.forgot_password_dialog, null);
        TextView note = (TextView) view.findViewById(R.id.forgot_password_note);
        note.setText(R.string.forgot_password_message);
        return new CustomDialog.DialogBuilder(context).setTitle(R.string.forgot_password_title).setCustomView(view).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                NetworkUtils.startFindPassword(context);
            }
        }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
            }
        }).show();
    }
}
