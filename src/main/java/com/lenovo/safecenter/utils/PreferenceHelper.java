/*
 * Reads and writes int counters in the default preferences, and lists the contacts' phone numbers
 * in normalized form so they compare with other normalized numbers.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Counters of the harassment report kept in the default preferences, and the numbers of the
 * contacts.
 */
public final class PreferenceHelper {

	public static int getValue(Context context, String key) {
		// A counter that was never stored reads as 0.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}

	public static void putInt(Context context, String key, int value) {
		// commit writes synchronously before returning.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	/** The contacts' numbers, without separators and country or IP-call prefix. */
	public static List<String> getContactNumbers(Context context) {
		List<String> numbers = new ArrayList<String>();
		Cursor c = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (c == null) {
			return numbers;
		}
		try {
			while (c.moveToNext()) {
				// Null numbers are skipped, and duplicates are kept: a number saved in two
				// contacts appears twice.
				String n = FileSizeUtils.normalizeNumber(c.getString(0));
				if (n != null) {
					numbers.add(n);
				}
			}
		} finally {
			c.close();
		}
		return numbers;
	}
}
