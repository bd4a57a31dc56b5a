package com.lenovo.safecenter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * The privacy password: the one store that every screen sets and checks (Const, AppDatabase.queryPwd
 * and the password dialogs read it here). The security question and its answer lie beside it.
 */
public final class PasswordUtils {
    static final String KEY_PASSWORD = "password";
    static final String KEY_QUESTION = "password_question";
    static final String KEY_ANSWER = "password_answer";

    private PasswordUtils() {
    }

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    /** The stored password, "" when none is set. */
    public static String getPassword(Context context) {
        return prefs(context).getString(KEY_PASSWORD, "");
    }

    public static boolean isPasswordSet(Context context) {
        return !TextUtils.isEmpty(getPassword(context));
    }

    public static boolean checkPassword(Context context, String password) {
        return isPasswordSet(context) && getPassword(context).equals(password);
    }

    /** A safe-mode password may not be the privacy password itself. */
    public static boolean isPasswordRejected(Context context, String password) {
        return checkPassword(context, password);
    }

    /** [0] the security question, [1] its answer; "" where none is set. */
    public static String[] getSecurityQuestion(Context context) {
        SharedPreferences sp = prefs(context);
        return new String[]{sp.getString(KEY_QUESTION, ""), sp.getString(KEY_ANSWER, "")};
    }

    public static boolean checkAnswer(Context context, String answer) {
        String saved = getSecurityQuestion(context)[1];
        return !TextUtils.isEmpty(saved) && answer != null && saved.equals(answer);
    }
}
