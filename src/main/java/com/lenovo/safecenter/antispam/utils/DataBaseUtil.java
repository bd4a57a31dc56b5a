/*
 * Wraps provider calls that read and change the local black list and the white list. Lists are
 * read whole and ordered by _id, and duplicate checks scan them in memory with NumberMatcher.
 * person() builds the shared column values that inserts and updates use.
 */
package com.lenovo.safecenter.antispam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.utils.NumberMatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The local black list and the white list as the list pages read and change them, through the
 * lists' provider (content://com.lenovo.safecenter.harass/localblack and /whiteperson).
 */
public final class DataBaseUtil {
	public static final Uri LOCAL_BLACK = Uri.parse("content://com.lenovo.safecenter.harass/localblack");
	public static final Uri WHITE = Uri.parse("content://com.lenovo.safecenter.harass/whiteperson");

	private DataBaseUtil() {
	}

	/** The whole local black list (calls and SMS), oldest entry first. */
	public static List<BlackInfo> getLocalBlackList(Context context) {
		List<BlackInfo> list = new ArrayList<BlackInfo>();
		// Sorting by _id puts the entries in insertion order.
		Cursor c = context.getContentResolver().query(LOCAL_BLACK, null, null, null, "_id");
		// A null cursor gives an empty list rather than an error.
		if (c != null) {
			while (c.moveToNext()) {
				BlackInfo info = new BlackInfo(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("name")),
						c.getString(c.getColumnIndex("phonenumber")), c.getInt(c.getColumnIndex("type")),
						c.getInt(c.getColumnIndex("isupload")));
				info.setRealnumber(c.getString(c.getColumnIndex("realnumber")));
				info.setIntercepttype(c.getInt(c.getColumnIndex("intercepttype")));
				list.add(info);
			}
			c.close();
		}
		return list;
	}

	public static int getBlackListCount(Context context) {
		// Loads every entry just to count them.
		return getLocalBlackList(context).size();
	}

	public static void deleteLocalBlack(Context context, int id) {
		context.getContentResolver().delete(LOCAL_BLACK, "_id=?", new String[] { String.valueOf(id) });
	}

	/** Sets the report state of the entry: 0 never reported, 1 reported, 2 report failed. */
	public static void updateLocalBlack(Context context, int id, int state) {
		ContentValues values = new ContentValues();
		values.put("isupload", state);
		context.getContentResolver().update(LOCAL_BLACK, values, "_id=?", new String[] { String.valueOf(id) });
	}

	/** The white list, oldest entry first. */
	public static List<BlackInfo> getWhiteList(Context context) {
		List<BlackInfo> list = new ArrayList<BlackInfo>();
		Cursor c = context.getContentResolver().query(WHITE, null, null, null, "_id");
		if (c != null) {
			while (c.moveToNext()) {
				BlackInfo info = new BlackInfo(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("name")),
						c.getString(c.getColumnIndex("phonenumber")), 0, 0);
				info.setRealnumber(c.getString(c.getColumnIndex("realnumber")));
				list.add(info);
			}
			c.close();
		}
		return list;
	}

	public static void deleteWhiteListBaseOnId(Context context, int id) {
		context.getContentResolver().delete(WHITE, "_id=?", new String[] { String.valueOf(id) });
	}

	public static boolean isExistsInWhiteList(Context context, String number) {
		// The -1 except-id means every entry is compared.
		return isExistsInWhiteList(context, number, -1);
	}

	/** Whether another white-list entry than the one of the id holds the number. */
	public static boolean isExistsInWhiteList(Context context, String number, int id) {
		return holds(getWhiteList(context), number, id);
	}

	public static boolean isExistsLocalBlack(Context context, String number) {
		return holds(getLocalBlackList(context), number, -1);
	}

	/**
	 * Compares against each entry's phonenumber column through NumberMatcher and skips the entry
	 * whose id equals exceptId. It returns on the first match.
	 */
	public static boolean holds(List<BlackInfo> list, String number, int exceptId) {
		for (BlackInfo info : list) {
			if (info.getId() != exceptId && NumberMatcher.matches(number, info.getPhoneNumber())) {
				return true;
			}
		}
		return false;
	}

	public static void insertWritePerson(Context context, String number, String realNumber, String name) {
		context.getContentResolver().insert(WHITE, person(number, realNumber, name));
	}

	public static void updateWritePerson(Context context, String number, String realNumber, String name, int id) {
		context.getContentResolver().update(WHITE, person(number, realNumber, name), "_id=?",
				new String[] { String.valueOf(id) });
	}

	public static ContentValues person(String number, String realNumber, String name) {
		ContentValues values = new ContentValues();
		values.put("phonenumber", number);
		values.put("realnumber", realNumber);
		// A null name is stored as a null value.
		values.put("name", name);
		return values;
	}
}
