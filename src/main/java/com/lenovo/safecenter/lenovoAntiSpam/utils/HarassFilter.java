/*
 * Decides for each incoming SMS or call whether to swallow it, checking in a fixed order: the
 * private store, then the white list, then the switches and lists. Numbers are normalized once,
 * and that form is used for every list lookup; the raw number goes to the private store and the
 * logs. An interception in either method ends the same way: a log entry, a bump of the AppUtils
 * counters, a rebuilt notification through counted, and a change notice through EventNotifier.
 */
package com.lenovo.safecenter.lenovoAntiSpam.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.lenovoAntiSpam.database.AppDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.systeminfo.ui.activity.CommonNumberActivity;
import com.lenovo.safecenter.util.AntiTapLog;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.util.SafeListUtils;
import com.lenovo.safecenter.utils.AppUtils;
import com.lenovo.safecenter.utils.EventNotifier;
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.util.Collections;
import java.util.List;

import galdevio.event.EventBus;

/**
 * The app's answer to the system hook for an incoming SMS or call. One from a safe-mode private
 * contact goes to the private store; one from the white list passes. Otherwise the harassment
 * settings decide: an SMS from the local black list (on by default) or the cloud black list, or
 * with smart interception one the rule library calls spam or a charge SMS (unless its number is on
 * the SMS white list); a call from the local black list (on by default) or the cloud's call list,
 * or, in the interception mode "white list only", any other call, and in "yellow pages only" any
 * other call but from the public-service numbers of the common numbers.
 * What is intercepted is logged, counted on the tile and in the status notification, and the
 * first interception of either kind is announced once. The lists are read through the app's
 * providers (SafeListUtils), the call switches from Settings.System, as the hook's process can.
 */
public final class HarassFilter {

	private HarassFilter() {
	}

	/** Whether the hook keeps the SMS out of the system's inbox (kept private or intercepted). */
	public static boolean filterSms(Context context, String number, String body, long time) {
		// The normalized form is used only for list lookups; findByNumber and the logs get the
		// number as received.
		String real = FileSizeUtils.normalizeNumber(number);
		AppDbHelper store = new AppDbHelper(context);
		try {
			// Private contacts are checked before the white list, so a private contact's SMS is
			// kept private even if the number is also white-listed.
			CallSmsRecord contact = store.findByNumber(number);
			if (contact != null) {
				// Returning true keeps the message out of the system inbox; it now exists only in
				// the private store, as SMS type 1.
				store.insertSms(privateRecord(contact, number, time, 1, body));
				return true;
			}
			// A white-listed number passes every switch, the smart check included.
			if (SafeListUtils.getWhitePersons(context).contains(real)) {
				return false;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int fromType;
			// The log records which rule matched: 2 local, 3 cloud, 5 smart. Because of this
			// order, a number on both the local and cloud lists is logged as 2. When never set,
			// the local switch counts as on and the cloud and smart switches as off.
			if (prefs.getBoolean("openlocalsmsharass", true) && SafeListUtils.getAllLocalBlack(context).contains(real)) {
				fromType = 2;
			} else if (prefs.getBoolean("opennetsmsharass", false) && SafeListUtils.getAllNetBlack(context).contains(real)) {
				fromType = 3;
			} else if (prefs.getBoolean("openintellectharass", false) && !onSmsWhiteList(context, real)
					&& (SmsCheckUtils.checkSmsAction(context, number, body) == SmsCheckUtils.CHECK_SPAM
					|| SmsCheckUtils.ChargeChecker(context, number, body) == SmsCheckUtils.CHECK_SPAM)) {
				// Smart interception is reached only when the sender is not on the SMS white list;
				// either check returning CHECK_SPAM is enough, and ChargeChecker runs only when
				// checkSmsAction did not already return CHECK_SPAM.
				fromType = 5;
			} else {
				return false;
			}
			// Category 0 marks the entry as an SMS, and isNew 1 marks it unread.
			AntiTapLog log = new AntiTapLog();
			log.category = 0;
			log.number = number;
			log.body = body;
			log.time = String.valueOf(time);
			log.fromType = fromType;
			log.isNew = 1;
			// The log is saved inside the try so that the store is still open; the finally block
			// closes it on every path, the early returns included.
			store.saveLogs(Collections.singletonList(log), 0);
		} finally {
			store.close();
		}
		// The count is reached only by intercepted messages, since the private and pass paths
		// return earlier.
		SafeListUtils.incrementHarassCount(context, 0);
		// The alert fires only when this SMS made the SMS count 1 while the call count is still 0.
		// For example, counts (1, 0) post the alert, a later (2, 0) does not, and no SMS alert is
		// posted once a call has been counted.
		if (SafeListUtils.getHarassCount(context, 0) == 1 && SafeListUtils.getHarassCount(context, 1) == 0) {
			EventBus.getDefault().post(new Event(context, Event.EventType.SHOW_HARSS_FIRST_ALERT));
		}
		// The process-wide counter is raised before counted rebuilds the notification.
		AppUtils.blockedSmsCount++;
		counted(context);
		EventNotifier.getInstance().notifyChanged(); // the SMS log reloads, the tile shows the count
		return true;
	}

	/** Whether the hook ends the call. */
	public static boolean filterCall(Context context, String number, long time) {
		String real = FileSizeUtils.normalizeNumber(number);
		AppDbHelper store = new AppDbHelper(context);
		try {
			// A private contact's call is recorded as incoming in the private store, and returning
			// false lets the call ring as usual.
			CallSmsRecord contact = store.findByNumber(number);
			if (contact != null) {
				store.saveCalls(Collections.singletonList(privateRecord(contact, number, time, CallLog.Calls.INCOMING_TYPE, null)));
				return false;
			}
		} finally {
			// The helper is closed here, before the list checks, whether or not the private branch
			// returned.
			store.close();
		}
		if (SafeListUtils.getWhitePersons(context).contains(real)) {
			return false;
		}
		ContentResolver settings = context.getContentResolver();
		int mode = Settings.System.getInt(settings, "intercall_mode_type", 0); // 1: white list only, 2: and public numbers
		// Mode 0 passes the call unless the local switch (on by default) finds it on
		// getLocalBlackNotIntercepted, or the cloud switch (off by default) finds it on
		// getNetBlackByType. Mode 1 never takes this return, so every non-white caller is ended.
		// Mode 2 passes only public numbers. For example, in mode 0 with the local switch at 1 and
		// the number listed, the inner test is true, its negation is false, and the call is
		// intercepted.
		if (mode == 0 && !(Settings.System.getInt(settings, "localBlackCall_mode_on", 1) == 1
				&& SafeListUtils.getLocalBlackNotIntercepted(context).contains(real)
				|| Settings.System.getInt(settings, "netBlackCall_mode_on", 0) == 1
				&& SafeListUtils.getNetBlackByType(context).contains(real))
				|| mode == 2 && isPublicNumber(context, real)) {
			return false;
		}
		// The log entry takes the number as received.
		SafeListUtils.addHarassLog(context, number, time, 6);
		AppUtils.blockedCallCount++;
		counted(context);
		EventNotifier.getInstance().notifyLogsCleared(); // the call log reloads, the tile shows the count
		return true;
	}

	/** A call or SMS (type) of the private contact, not seen yet. */
	private static CallSmsRecord privateRecord(CallSmsRecord contact, String number, long time, int type, String body) {
		// callType and smsType are both set from type, so one builder serves the SMS insert (1)
		// and the call save (INCOMING_TYPE); calls pass a null body.
		CallSmsRecord record = new CallSmsRecord();
		record.setName(contact.getName());
		record.setPhoneNumber(number);
		record.setDate(String.valueOf(time));
		record.setCallType(type);
		record.setSmsType(type);
		record.setSmsContent(body);
		record.setRead(1);
		return record;
	}

	/** A public-service number of the common numbers that the tools show. */
	private static boolean isPublicNumber(Context context, String real) {
		// The whole resource array is scanned on each mode-2 call, and a match requires numberOf's
		// result to equal the normalized number exactly.
		for (String entry : context.getResources().getStringArray(R.array.common_number_entries)) {
			if (CommonNumberActivity.numberOf(entry).equals(real)) {
				return true;
			}
		}
		return false;
	}

	private static boolean onSmsWhiteList(Context context, String real) {
		// The database is opened and closed for every smart check. A null list is treated as
		// empty, and matching compares exactly with each entry's realnumber.
		AppDatabase lists = new AppDatabase(context);
		List<BlackInfo> white = lists.getSmsWhitePersonList();
		lists.close();
		if (white != null) {
			for (BlackInfo info : white) {
				if (real.equals(info.getRealnumber())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The new counts are shown in the status notification. */
	private static void counted(Context context) {
		// AppUtils is initialized with the context before refreshNotification rebuilds the
		// notification.
		AppUtils.init(context);
		AppUtils.refreshNotification();
	}
}
