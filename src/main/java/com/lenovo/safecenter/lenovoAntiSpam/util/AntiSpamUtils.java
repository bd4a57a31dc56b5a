/*
 * Gathers candidate numbers as ContactEntry lists from the contacts provider, the call log and the
 * SMS inbox, and compares such lists against the white list. getPhoneContacts keeps every phone
 * row, sorted by name. getCallContacts and getSmsContacts both go through latestPerNumber, which
 * reads newest first and keeps one entry per normalized number. findConflicts picks out the
 * entries that match a white-list number, subtract removes such entries from a list, and
 * needsConfirmation asks whether any conflict exists.
 */
package com.lenovo.safecenter.lenovoAntiSpam.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.model.ContactEntry;
import com.lenovo.safecenter.util.SafeListUtils;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.NumberMatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Where white-list candidates come from (contacts, call log, SMS) and how they meet the list. */
public class AntiSpamUtils {

	/** The call log's type of a call as a bracketed label, "" for other types. */
	public static String getCallTypeText(Context context, int callType) {
		// Only these three types get a label; every other value falls through to "", so the result
		// is never null.
		switch (callType) {
		case CallLog.Calls.INCOMING_TYPE:
			return context.getString(R.string.call_type_incoming);
		case CallLog.Calls.OUTGOING_TYPE:
			return context.getString(R.string.call_type_outgoing);
		case CallLog.Calls.MISSED_TYPE:
			return context.getString(R.string.call_type_missed);
		default:
			return "";
		}
	}

	/** The phone numbers of the contacts, with the phone type as label. */
	public static List<ContactEntry> getPhoneContacts(Context context) {
		List<ContactEntry> list = new ArrayList<ContactEntry>();
		// The columns are read by index below (0 number, 1 display name, 2 type), so reordering
		// this projection breaks the getString and getInt calls.
		Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.TYPE },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// A null cursor yields an empty list rather than an error.
		if (c != null) {
			while (c.moveToNext()) {
				// The numeric phone type becomes a readable, localized label, which is stored as
				// the entry's label.
				CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
						c.getInt(2), "");
				// The arguments follow the order number, name, time, label, address (see
				// copyContacts); contacts carry no time and no address.
				list.add(new ContactEntry(c.getString(0), c.getString(1), null, label.toString(), null));
			}
			c.close();
		}
		return list;
	}

	/** One entry per number of the call log, with its latest call and the caller's home area. */
	public List<ContactEntry> getCallContacts(Context context) {
		// Sorting newest first is what lets latestPerNumber keep each number's latest call; column
		// 3, the geocoded location, becomes the entry's address.
		return latestPerNumber(context, CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER,
				CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.GEOCODED_LOCATION },
				CallLog.Calls.DATE + " desc");
	}

	/** One entry per sender of the SMS inbox, with the latest message as label. */
	public List<ContactEntry> getSmsContacts(Context context) {
		// Column 1 ("person") is queried but never read for SMS; the body in column 3 becomes the
		// label.
		return latestPerNumber(context, Uri.parse("content://sms/inbox"), new String[] { "address", "person",
				"date", "body" }, "date desc");
	}

	/**
	 * Keeps the first row for each normalized number; because both callers sort newest first, that
	 * row is the latest one, and the LinkedHashMap keeps the result newest first. The columns must
	 * be number, name, date and a fourth column that holds the location for calls and the body
	 * otherwise.
	 */
	private static List<ContactEntry> latestPerNumber(Context context, Uri uri, String[] columns, String order) {
		Map<String, ContactEntry> map = new LinkedHashMap<String, ContactEntry>();
		Cursor c = context.getContentResolver().query(uri, columns, null, null, order);
		if (c != null) {
			while (c.moveToNext()) {
				String number = c.getString(0);
				// Keys are normalized so that differently formatted forms of one number count
				// once; rows without a number are skipped.
				if (!TextUtils.isEmpty(number) && !map.containsKey(FileSizeUtils.normalizeNumber(number))) {
					// This is an identity comparison, so only the very Uri object that
					// getCallContacts passes is treated as the call log; an equal but separately
					// parsed Uri would take the SMS branch.
					boolean call = uri == CallLog.Calls.CONTENT_URI;
					// The entry keeps the number as the provider stored it; only the map key is
					// normalized.
					map.put(FileSizeUtils.normalizeNumber(number), new ContactEntry(number,
							call ? c.getString(1) : null, c.getString(2), call ? null : c.getString(3),
							call ? c.getString(3) : null));
				}
			}
			c.close();
		}
		return new ArrayList<ContactEntry>(map.values());
	}

	/** The caller's home area as a detail line suffix, "" when the call log has none. */
	public static String getLocation(Context context, String address) {
		// A location such as "Beijing" comes back as " Beijing", ready to append to the detail
		// line.
		return TextUtils.isEmpty(address) ? "" : " " + address;
	}

	/** Copies of the entries, to be stored without touching the shown list. */
	public static List<ContactEntry> copyContacts(List<ContactEntry> list) {
		List<ContactEntry> copy = new ArrayList<ContactEntry>();
		for (ContactEntry e : list) {
			// Each copy is a new ContactEntry built field by field, so later setters on a copy do
			// not reach the original object.
			copy.add(new ContactEntry(e.getNumber(), e.getName(), e.getTime(), e.getLabel(), e.getAddress()));
		}
		return copy;
	}

	/** The entries whose number is already on the white list. */
	public static List<ContactEntry> findConflicts(List<ContactEntry> list, Context context) {
		// The white list is read once per call, not once per entry.
		List<String> white = SafeListUtils.getWhitePersons(context);
		List<ContactEntry> conflicts = new ArrayList<ContactEntry>();
		for (ContactEntry e : list) {
			for (String number : white) {
				// Every entry is compared with every white number. The break stops at the first
				// match, so an entry is added at most once even when it matches several white
				// numbers.
				if (NumberMatcher.matches(e.getNumber(), number)) {
					conflicts.add(e);
					break;
				}
			}
		}
		return conflicts;
	}

	/**
	 * Returns a new list holding the entries of list that are not equal to any entry of removed,
	 * in their original order; neither input is changed. Equality is ContactEntry.equals, and
	 * removeAll drops every occurrence.
	 */
	public static List<ContactEntry> subtract(List<ContactEntry> list, List<ContactEntry> removed) {
		List<ContactEntry> rest = new ArrayList<ContactEntry>(list);
		rest.removeAll(removed);
		return rest;
	}

	/** Whether adding the entries replaces white-list entries, which the user confirms first. */
	public static boolean needsConfirmation(List<ContactEntry> list, Context context) {
		// This runs the full findConflicts, so the white list is read again.
		return !findConflicts(list, context).isEmpty();
	}
}
