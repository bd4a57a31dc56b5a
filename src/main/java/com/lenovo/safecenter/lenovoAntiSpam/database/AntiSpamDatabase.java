/*
 * Keeps three DAOs over BlackDatabase, one per table, and compares numbers with
 * NumberMatcher.matches rather than SQL equality, so lookups load a whole table and scan it in
 * memory. Black and white list rows also store a number normalized by FileSizeUtils, which
 * deleteContacts matches on. Every SignCall returned here gets signfrom set to 0. close releases
 * all three DAOs, so the object is not used after it.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database;

import android.content.Context;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.lenovo.safecenter.lenovoAntiSpam.database.dao.SignCallDao;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.LocalBlack;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.SignCall;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.WhitePerson;
import com.lenovo.safecenter.lenovoAntiSpam.model.BlacklistEntry;
import com.lenovo.safecenter.lenovoAntiSpam.model.ContactEntry;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.NumberMatcher;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import galdevio.database.dao.BaseDao;

/**
 * The anti-spam lists of this device (database "black"): the numbers marked here (signcall), the
 * local black list and the white list.
 */
public class AntiSpamDatabase {
	private final SignCallDao signCalls;
	private final BaseDao<LocalBlack, Integer, BlackDatabase> blacklist;
	private final BaseDao<WhitePerson, Integer, BlackDatabase> whitelist;

	public AntiSpamDatabase(Context context) {
		signCalls = new SignCallDao(context, BlackDatabase.class, SignCall.class);
		blacklist = new BaseDao<LocalBlack, Integer, BlackDatabase>(context, BlackDatabase.class, LocalBlack.class) {
		};
		whitelist = new BaseDao<WhitePerson, Integer, BlackDatabase>(context, BlackDatabase.class, WhitePerson.class) {
		};
	}

	/** How many numbers are marked on this device. */
	public int getRecordCount() {
		// The count is cast to int.
		return (int) signCalls.count();
	}

	/** The numbers marked on this device, the latest mark first. */
	public List<SignCall> getAllSignCalls() {
		// A null result from getAll becomes an empty list, so callers never get null.
		List<SignCall> list = signCalls.getAll();
		if (list == null) {
			list = new ArrayList<SignCall>();
		}
		// Reverses the order getAll returns, in place.
		Collections.reverse(list);
		for (SignCall call : list) {
			call.setSignfrom(0);
		}
		return list;
	}

	/** Marks the number on this device, or changes its mark when it has one. */
	public void saveSignCall(SignCall call) {
		// Finds an existing mark with the same matching rule as findByNumber.
		SignCall old = findByNumber(call.getPhonenumber());
		if (old != null) {
			// Reuses the matched row's id, so save writes against that row's id rather than a new
			// one.
			call.setId(old.getId());
		}
		signCalls.save(call);
	}

	public void deleteSignCall(SignCall call) {
		signCalls.deleteById(call.getId());
	}

	/** The mark of the number on this device, or null. */
	public SignCall findByNumber(String number) {
		List<SignCall> list = signCalls.getAll();
		if (list != null) {
			for (SignCall call : list) {
				// The first matching row in getAll order wins.
				if (NumberMatcher.matches(number, call.getPhonenumber())) {
					call.setSignfrom(0);
					return call;
				}
			}
		}
		return null;
	}

	public List<BlacklistEntry> getBlacklist() {
		List<BlacklistEntry> list = new ArrayList<BlacklistEntry>();
		List<LocalBlack> rows = blacklist.getAll();
		if (rows != null) {
			for (LocalBlack row : rows) {
				// Only the number is kept: type and name are dropped, so a number blocked for both
				// calls and SMS appears twice.
				list.add(new BlacklistEntry(row.getPhonenumber()));
			}
		}
		return list;
	}

	/** Puts the number on the local black list of the type (1 calls, 0 SMS) unless it is there. */
	public void addToBlacklist(String number, String name, int type) {
		List<LocalBlack> rows = blacklist.getAll();
		if (rows != null) {
			for (LocalBlack row : rows) {
				// Duplicates are checked per type, so one number can be listed once for calls and
				// once for SMS.
				if (row.getType() == type && NumberMatcher.matches(number, row.getPhonenumber())) {
					return;
				}
			}
		}
		LocalBlack row = new LocalBlack();
		row.setName(name);
		row.setPhonenumber(number);
		row.setRealnumber(FileSizeUtils.normalizeNumber(number));
		row.setType(type);
		// Always 1 for entries added here.
		row.setIntercepttype(1);
		blacklist.insert(row);
	}

	public void insertContacts(List<ContactEntry> contacts) {
		for (ContactEntry contact : contacts) {
			// No duplicate check, unlike addToBlacklist: inserting a contact twice gives two rows.
			whitelist.insert(new WhitePerson(contact.getName(), contact.getNumber(),
					FileSizeUtils.normalizeNumber(contact.getNumber())));
		}
	}

	/** Removes the white-list entries of the contacts' numbers. */
	public void deleteContacts(List<ContactEntry> contacts) {
		try {
			for (ContactEntry contact : contacts) {
				// A new builder per contact; SelectArg binds the number as a parameter instead of
				// putting it into the SQL text.
				DeleteBuilder<WhitePerson, Integer> delete = whitelist.getDao().deleteBuilder();
				delete.where().eq("realnumber", new SelectArg(FileSizeUtils.normalizeNumber(contact.getNumber())));
				delete.delete();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int getWhiteListCount() {
		return (int) whitelist.count();
	}

	public void close() {
		signCalls.close();
		blacklist.close();
		whitelist.close();
	}
}
