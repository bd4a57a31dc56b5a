/*
 * Looks up a number's calls and messages in the system call log and SMS providers, deletes them,
 * and builds the pick lists of the safe mode. Every lookup matches on normalizeNumber output, so
 * "+86 138-0000-0000" and "13800000000" count as one number. The call and SMS queries fill
 * CallSmsRecord rows, marked with fromType 1 or 0. filter collapses messages to one row per
 * number, and filterContracts removes numbers already in a given list.
 */
package com.lenovo.safecenter.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.format.DateUtils;

import com.lenovo.safecenter.util.CallSmsRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Number and record helpers of the safe mode (private contacts): number normalizing, the calls and
 * SMS of a number in the system providers, and the date texts of the record lists. Dates are epoch
 * milliseconds as decimal strings.
 */
public final class FileSizeUtils {
	static final Uri SMS_URI = Uri.parse("content://sms");
	/**
	 * Order matters: the first prefix that matches is the only one removed.
	 */
	private static final String[] PREFIXES = { "+86", "0086", "17951", "12593" };

	/** Formats a date as "yyyy-MM-dd HH:mm"; text that is not a number is returned as it is. */
	public static String formatDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(date)));
		} catch (NumberFormatException e) {
			return date;
		}
	}

	/** Today's dates show the time only, older ones the date and the time; no date shows "". */
	public static String formatDateTime(String date, Context context) {
		if (date == null) {
			return "";
		}
		long time;
		try {
			time = Long.parseLong(date);
		} catch (NumberFormatException e) {
			return date;
		}
		int flags = DateUtils.FORMAT_SHOW_TIME;
		// Only dates not on today's calendar day add the numeric date to the time-only format.
		if (!DateUtils.isToday(time)) {
			flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
		}
		return DateUtils.formatDateTime(context, time, flags);
	}

	/** True when the number carries separators or a country or IP-call prefix. */
	public static boolean needsNormalizing(String number) {
		// Null gives false; otherwise true exactly when normalizing changes the text.
		return number != null && !number.equals(normalizeNumber(number));
	}

	/** The number without spaces, dashes and a country or IP-call prefix. */
	public static String normalizeNumber(String number) {
		if (number == null) {
			return null;
		}
		// Example: "+86 138-0000-0000" becomes "+8613800000000" here, then loses "+86" to give
		// "13800000000".
		String s = number.replace("-", "").replace(" ", "");
		for (String prefix : PREFIXES) {
			// The length test keeps a bare prefix such as "+86" as it is instead of turning it
			// into "".
			if (s.startsWith(prefix) && s.length() > prefix.length()) {
				return s.substring(prefix.length());
			}
		}
		return s;
	}

	private static String[] numberArgs(String number, String raw) {
		// Matches the normalized number, the raw text as stored and the "+86" form, so one query
		// finds all three spellings.
		return new String[] { number, raw, "+86" + number };
	}

	/** The calls of the number in the call log, newest first. */
	public static List<CallSmsRecord> getCallRecords(Context context, String number, String raw) {
		return queryCalls(context, CallLog.Calls.NUMBER + "=? OR " + CallLog.Calls.NUMBER + "=? OR "
				+ CallLog.Calls.NUMBER + "=?", numberArgs(number, raw));
	}

	/** The call log's entries matching the selection (all of them for null), newest first. */
	private static List<CallSmsRecord> queryCalls(Context context, String where, String[] args) {
		List<CallSmsRecord> list = new ArrayList<CallSmsRecord>();
		// The projection order fixes the cursor indexes 0 to 4 read below; changing one means
		// changing the other.
		Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
						CallLog.Calls.TYPE, CallLog.Calls.DATE },
				where, args, CallLog.Calls.DATE + " DESC");
		// A null cursor yields an empty list rather than null, so callers can always iterate.
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				CallSmsRecord r = new CallSmsRecord();
				r.setId(c.getInt(0));
				r.setPhoneNumber(c.getString(1));
				r.setName(c.getString(2));
				r.setCallType(c.getInt(3));
				// The date is kept as the decimal millisecond string that formatDate and
				// formatDateTime parse.
				r.setDate(String.valueOf(c.getLong(4)));
				// fromType 1 marks a call-log row; querySmsList marks messages with 0.
				r.setFromType(1);
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static List<CallSmsRecord> getSmsRecords(Context context, String number, String raw,
			String name) {
		return querySmsList(context, "address=? OR address=? OR address=?",
				numberArgs(number, raw), name);
	}

	private static List<CallSmsRecord> querySmsList(Context context, String where, String[] args,
			String name) {
		List<CallSmsRecord> list = new ArrayList<CallSmsRecord>();
		Cursor c = context.getContentResolver().query(SMS_URI,
				new String[] { "_id", "address", "body", "date", "type", "read" }, where, args,
				"date DESC");
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				CallSmsRecord r = new CallSmsRecord();
				r.setId(c.getInt(0));
				r.setPhoneNumber(c.getString(1));
				r.setSmsContent(c.getString(2));
				r.setDate(String.valueOf(c.getLong(3)));
				r.setSmsType(c.getInt(4));
				r.setRead(c.getInt(5));
				// Every message gets the caller's name, because the SMS provider rows carry no
				// contact name.
				r.setName(name);
				r.setFromType(0);
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Removes the number's calls, and its messages when it has any, from the system stores. */
	public static void deleteNumberRecords(String number, Context context, boolean hasSms) {
		ContentResolver resolver = context.getContentResolver();
		// Only the bare number and its "+86" form are matched here, not the raw spelling that the
		// queries also use.
		String[] args = { number, "+86" + number };
		resolver.delete(CallLog.Calls.CONTENT_URI,
				CallLog.Calls.NUMBER + "=? OR " + CallLog.Calls.NUMBER + "=?", args);
		if (hasSms) {
			resolver.delete(SMS_URI, "address=? OR address=?", args);
		}
	}

	/** Tells the safe-mode screens that the private data changed. */
	public static void notifyChange(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	/** One row per number (the newest message), with the number's message count. */
	public List<CallSmsRecord> filter(List<CallSmsRecord> list) {
		// Null input gives null, but an empty list gives an empty list.
		if (list == null) {
			return null;
		}
		Map<String, CallSmsRecord> rows = new LinkedHashMap<String, CallSmsRecord>();
		for (CallSmsRecord r : list) {
			// A null number normalizes to a null key, which LinkedHashMap accepts, so all
			// number-less messages fold into one row.
			String key = normalizeNumber(r.getPhoneNumber());
			CallSmsRecord row = rows.get(key);
			if (row == null) {
				row = r;
				// The first record seen for a key becomes the row itself and is mutated. Its count
				// starts at 0 and the line below adds 1 for it too. Example: three messages from
				// "+8613800000000", "13800000000" and "13800000000" give one row with count 3.
				row.setCount(0);
				rows.put(key, row);
			}
			row.setCount(row.getCount() + 1);
		}
		// LinkedHashMap keeps first-seen order, so on a newest-first list each row is the number's
		// newest message and rows stay newest first.
		return new ArrayList<CallSmsRecord>(rows.values());
	}

	/**
	 * The entries of a source (0 contacts, 1 call log, 2 messages) whose number is not yet among
	 * the private contacts.
	 */
	public List<CallSmsRecord> filterContracts(List<CallSmsRecord> contracts, Context context,
			int fromType) {
		List<CallSmsRecord> source;
		// Any fromType other than 0 or 1 takes the message path, grouped by filter.
		if (fromType == 0) {
			source = loadContacts(context);
		} else if (fromType == 1) {
			source = queryCalls(context, null, null);
		} else {
			source = filter(loadSmsList(context));
		}
		List<String> known = new ArrayList<String>();
		if (contracts != null) {
			for (CallSmsRecord r : contracts) {
				known.add(normalizeNumber(r.getPhoneNumber()));
			}
		}
		List<CallSmsRecord> result = new ArrayList<CallSmsRecord>();
		List<String> seen = new ArrayList<String>();
		for (CallSmsRecord r : source) {
			String n = normalizeNumber(r.getPhoneNumber());
			// Null numbers are skipped; seen keeps only the first entry per normalized number.
			// Both lists are linear scans, so the cost grows with source size times contact count.
			if (n != null && !known.contains(n) && !seen.contains(n)) {
				seen.add(n);
				result.add(r);
			}
		}
		return result;
	}

	/** All messages of the SMS store, newest first. */
	public List<CallSmsRecord> loadSmsList(Context context) {
		// Messages loaded here carry no name, since null is passed through.
		return querySmsList(context, null, null, null);
	}

	/**
	 * Rows hold only a name and a number; id, date and type stay unset.
	 */
	private static List<CallSmsRecord> loadContacts(Context context) {
		List<CallSmsRecord> list = new ArrayList<CallSmsRecord>();
		Cursor c = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				CallSmsRecord r = new CallSmsRecord();
				r.setName(c.getString(0));
				r.setPhoneNumber(c.getString(1));
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
