package com.lenovo.safecenter.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lenovo.safecenter.util.CallSmsRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The open safe-mode screens, and the safe-mode settings (prefs "contract_seetings": the safe-mode
 * password "pwd", "changeimg", "changeNametitle") that the safe-mode screens and the tools grid read.
 */
public final class ActivityStack {
    public static List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static Activity findActivity(String simpleName) {
        for (Activity activity : activities) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                return activity;
            }
        }
        return null;
    }

    /** The stored value, "" when absent. */
    public static String getValue(String key, Context context) {
        return context.getSharedPreferences("contract_seetings", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setValue(String key, String value, Context context) {
        context.getSharedPreferences("contract_seetings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** The contact that the phone book holds for a number, or null when it holds none. */
    public static CallSmsRecord queryContact(Context context, String number) {
        CallSmsRecord record = new CallSmsRecord();
        record.setPhoneNumber(number);
        record.setName("");
        if (number == null || number.length() == 0) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            record.setName(cursor.getString(0));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }
}
