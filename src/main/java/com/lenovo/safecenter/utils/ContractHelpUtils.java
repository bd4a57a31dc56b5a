/*
 * Maps call-log types to display strings, filters record lists against the stored lists, and
 * measures text in half-width units. getSmsNotInWhiteList loads the SMS white list from
 * AppDatabase. judgeNum_upload loads every cloud black-list row through NetBlackDao. Both close
 * their store before comparing each record against every row with NumberMatcher. getWordCount and
 * gets share one rule: a character below 128 counts 1 and any other counts 2.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.provider.CallLog;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.database.AppDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.database.NetDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.database.dao.NetBlackDao;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.NetBlack;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.util.CallSmsRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts of the safe-mode call rows, and the picks of the older anti-spam list screens. Lists are
 * null when nothing is left, as those screens expect.
 */
public final class ContractHelpUtils {

	/** The name of a CallLog call type; other types give "". */
	public static String getType(Context context, int callType) {
		switch (callType) {
		case CallLog.Calls.INCOMING_TYPE:
			return context.getString(R.string.incoming_call);
		case CallLog.Calls.OUTGOING_TYPE:
			return context.getString(R.string.outgoing_call);
		case CallLog.Calls.MISSED_TYPE:
			return context.getString(R.string.missed_call);
		default:
			return "";
		}
	}

	/** The messages whose sender is not on the SMS white list yet. */
	public List<CallSmsRecord> getSmsNotInWhiteList(List<CallSmsRecord> list, Context context) {
		// The whole white list is loaded and the database closed before the loop, so no cursor
		// stays open while matching.
		AppDatabase db = new AppDatabase(context);
		List<BlackInfo> white = db.getSmsWhitePersonList();
		db.close();
		List<CallSmsRecord> rest = new ArrayList<CallSmsRecord>();
		for (CallSmsRecord record : list) {
			boolean listed = false;
			// The scan stops at the first match; a null white list means no sender is listed, so
			// every record is kept.
			for (int i = 0; white != null && i < white.size() && !listed; i++) {
				listed = NumberMatcher.matches(record.getPhoneNumber(), white.get(i).getPhoneNumber());
			}
			if (!listed) {
				rest.add(record);
			}
		}
		// An empty result comes back as null, so callers must check for null rather than for an
		// empty list.
		return rest.isEmpty() ? null : rest;
	}

	/**
	 * The chosen black-list rows of the type (1 calls, 0 SMS) that are still to be sent: those the
	 * cloud black list does not hold already.
	 */
	public List<BlackInfo> judgeNum_upload(int type, List<BlackInfo> list, Context context) {
		NetBlackDao dao = new NetBlackDao(context, NetDatabase.class, NetBlack.class);
		// Every cloud row is loaded and the DAO closed before the loop.
		List<NetBlack> cloud = dao.getAll();
		dao.close();
		List<BlackInfo> upload = new ArrayList<BlackInfo>();
		for (BlackInfo info : list) {
			boolean known = false;
			for (int i = 0; cloud != null && i < cloud.size() && !known; i++) {
				// The type must match as well, so a number the cloud holds as an SMS entry can
				// still be sent as a call entry.
				known = cloud.get(i).getType() == type
						&& NumberMatcher.matches(info.getPhoneNumber(), cloud.get(i).getNumber());
			}
			// All three conditions are needed: a selected row with isUpload 0 whose number the
			// cloud does not already hold under the same type.
			if (info.isSelect() && info.getIsUpload() == 0 && !known) {
				upload.add(info);
			}
		}
		return upload.isEmpty() ? null : upload;
	}

	/** The length of a text in half-width units: a character outside ASCII counts two. */
	public static int getWordCount(String text) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			// Two ASCII letters followed by one CJK character count 1 + 1 + 2 = 4.
			count += text.charAt(i) < 128 ? 1 : 2;
		}
		return count;
	}

	/** The start of a text that fits in the given number of half-width units. */
	public static String gets(String text, int units) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			count += text.charAt(i) < 128 ? 1 : 2;
			// The character that goes over the limit is left out: "abc" with 2 units gives "ab".
			// "a" followed by a CJK character with 2 units gives "a", because that character would
			// make 3.
			if (count > units) {
				return text.substring(0, i);
			}
		}
		// The whole text fits, so it comes back unchanged.
		return text;
	}
}
