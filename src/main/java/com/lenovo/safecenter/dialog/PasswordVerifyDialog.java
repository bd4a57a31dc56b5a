package com.lenovo.safecenter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lenovo.safecenter.safemode.SafeMainActivity;
import com.lenovo.safecenter.utils.ActivityStack;
import com.lenovo.safecenter.utils.NetworkUtils;
import com.lenovo.safecenter.utils.PasswordUtils;
import com.lenovo.safecenter.R;

/**
 * One dialog at a time is kept in the static field, and show2 dismisses the previous one before
 * building a new one.
 */
public final class PasswordVerifyDialog {
    private static CustomDialog dialog;
    // 1: verify the password, 2: answer the security question
    public static int state = 0;

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * newState 1 asks for the password and 2 opens straight on the security question. Any other
     * value leaves the confirm button doing nothing.
     */
    public static void show2(final Context context, final String action, int newState) {
        dismiss();

        // state is static and the forget link changes it, so the confirm handler reads the current
        // mode, not newState.
        state = newState;
        View parent = LayoutInflater.from(context).inflate(R.layout.password_verify_dialog, null);
        final ViewSwitcher viewSwitcher = (ViewSwitcher) parent.findViewById(R.id.view_switcher);
        ViewGroup inputGroup = (ViewGroup) parent.findViewById(R.id.input_group);
        ViewGroup findGroup = (ViewGroup) parent.findViewById(R.id.find_group);
        final TextView noteInput = (TextView) parent.findViewById(R.id.input_note);
        final EditText passwordInput = (EditText) parent.findViewById(R.id.password_input);
        final TextView questionView = (TextView) parent.findViewById(R.id.question_text);
        final EditText answerInput = (EditText) parent.findViewById(R.id.answer_input);
        int titleRes = R.string.password_verify_title;
        if (state == 1) {
            noteInput.setText(R.string.enter_password_hint);
            TextView forgetPasswordView = (TextView) parent.findViewById(R.id.forget_password);
            // The link is offered only when element 1 of the security question is non-empty.
            // Otherwise it is hidden but keeps its layout space.
            if (TextUtils.isEmpty(PasswordUtils.getSecurityQuestion(context)[1])) {
                forgetPasswordView.setVisibility(4);
            } else {
                forgetPasswordView.getPaint().setUnderlineText(true);
                forgetPasswordView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        // From here on, confirm checks the answer instead of the password.
                        state = 2;
                        String[] questions = PasswordUtils.getSecurityQuestion(context);
                        questionView.setText(questions[0]);
                        // Clears an earlier answer each time the link is used.
                        answerInput.setText("");
                        viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.switch_in));
                        viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.switch_out));
                        viewSwitcher.showNext();
                    }
                });
            }
        }
        // Opening directly in mode 2 toggles the groups without animation instead of going through
        // the switcher.
        if (state == 2) {
            inputGroup.setVisibility(View.GONE);
            findGroup.setVisibility(View.VISIBLE);
            questionView.setText(PasswordUtils.getSecurityQuestion(context)[0]);
        }
        // Confirm does not close the dialog by itself, so a wrong entry keeps it open. Every
        // success path calls dismiss explicitly.
        dialog = new CustomDialog.DialogBuilder(context).setTitle(titleRes).setCustomView(parent).setPositiveButtonNoDismiss(R.string.confirm, new DialogInterface.OnClickListener() {
            
			@Override
			public final void onClick(DialogInterface dialogInterface, int which) {
                if (state == 1) {
                    String password = passwordInput.getText().toString();
                    if (PasswordUtils.checkPassword(context, password)) {
                        // These actions start through their own helpers and return early, so no
                        // generic intent is started for them.
                        if (action.equals("action_modify_password_use_pre_password")) {
                            NetworkUtils.startPasswordAction(context, "action_modify_password_use_pre_password", 0);
                            dialog.dismiss();
                            return;
                        } 
                        
                        Intent intent = new Intent(action);
                        if (action.equals("com.lenovo.safecenter.privatezone")) {
                            NetworkUtils.startPrivateZone(context);
                            PasswordVerifyDialog.dialog.dismiss();
                            return;
                        }
                        if (action.equals("com.lenovo.safecenter.LENOVO_APPLOCK")) {
                            NetworkUtils.startAppLock(context);
                            PasswordVerifyDialog.dialog.dismiss();
                            return;
                        }
                        if (action.equals("com.lenovo.intent.action.kidmode")) {
                            NetworkUtils.startKidMode(context);
                            PasswordVerifyDialog.dialog.dismiss();
                            return;
                        }
                        // Any other action is started as an implicit intent carrying that action
                        // string.
                        context.startActivity(intent);
                        dialog.dismiss();
                    } else if (password.length() == 0) {
                        noteInput.setText(R.string.password_empty);
                        passwordInput.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                    } else if (!action.equals("com.lenovo.safecenter.privatezone") || !ActivityStack.getValue("pwd", context).equals(password)) {
                        passwordInput.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                        passwordInput.setText("");
                        noteInput.setText(R.string.password_wrong);
                    } else {
                        Intent intent2 = new Intent(context, SafeMainActivity.class);
                        // The entered password goes on to SafeMainActivity as the "pwd" extra.
                        intent2.putExtra("pwd", password);
                        intent2.addFlags(8388608);
                        context.startActivity(intent2);
                        PasswordVerifyDialog.dialog.dismiss();
                    }
                } else if (state != 2) {
                } else {
                    // answer stays null when there is no text. TextUtils.isEmpty treats null and
                    // "" alike.
                    String answer = null;
                    if(answerInput.getText() !=null)
                    	answer = answerInput.getText().toString();
                    if (TextUtils.isEmpty(answer)) {
                        Toast.makeText(context, R.string.answer_empty, Toast.LENGTH_SHORT).show();
                        answerInput.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                    } else if (!PasswordUtils.checkAnswer(context, answer)) {
                        Toast.makeText(context, R.string.answer_wrong, Toast.LENGTH_SHORT).show();
                        answerInput.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
                    } else {
                        // A correct answer moves on to the modify-password flow.
                        NetworkUtils.startPasswordAction(context, "action_modify_password_use_answer", 0);
                        Toast.makeText(context, R.string.answer_correct, Toast.LENGTH_SHORT).show();
                        PasswordVerifyDialog.dismiss();
                    }
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int which) {
                // Cancel closes the dialog but leaves state as it was.
                PasswordVerifyDialog.dialog.dismiss();
            }
        }).show();
    }
}
