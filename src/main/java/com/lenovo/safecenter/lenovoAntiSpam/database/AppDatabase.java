/*
 * Wraps four ORMLite DAOs: three over BlackDatabase tables (local black, white and SMS white) and
 * one over the NetDatabase cloud black table. The read methods turn rows into BlackInfo objects
 * and give null rather than an empty list. The write methods change one column or delete by id,
 * and print any SQLException instead of throwing it. Cloud downloads come in through insert(),
 * which drops expired numbers before adding new ones, and close() closes all four DAOs once the
 * instance is done with.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.lenovo.safecenter.lenovoAntiSpam.database.dao.NetBlackDao;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.LocalBlack;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.NetBlack;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.WhitePerson;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.WhiteSmsPerson;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.util.CallSmsRecord;
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import galdevio.database.dao.BaseDao;

/**
 * The black and white lists as the list screens show them (one BlackInfo per row; a list is null
 * when it has no rows), and the cloud black list's numbers as they are downloaded.
 */
public class AppDatabase {
	private final BaseDao<LocalBlack, Integer, BlackDatabase> localBlack;
	private final BaseDao<WhitePerson, Integer, BlackDatabase> white;
	private final BaseDao<WhiteSmsPerson, Integer, BlackDatabase> smsWhite;
	/**
	 * The only DAO on NetDatabase, the same database that holds the provider's netblack table.
	 */
	private final NetBlackDao netBlack;

	public AppDatabase(Context context) {
		localBlack = new BaseDao<LocalBlack, Integer, BlackDatabase>(context, BlackDatabase.class, LocalBlack.class) {
		};
		white = new BaseDao<WhitePerson, Integer, BlackDatabase>(context, BlackDatabase.class, WhitePerson.class) {
		};
		smsWhite = new BaseDao<WhiteSmsPerson, Integer, BlackDatabase>(context, BlackDatabase.class, WhiteSmsPerson.class) {
		};
		netBlack = new NetBlackDao(context, NetDatabase.class, NetBlack.class);
	}

	public List<BlackInfo> getWhitePersonList() {
		// Null when the white list has no rows, like every list getter here, so callers check for
		// null rather than isEmpty.
		return toWhiteInfos(white.getAll());
	}

	public List<BlackInfo> getSmsWhitePersonList() {
		List<BlackInfo> list = new ArrayList<BlackInfo>();
		List<WhiteSmsPerson> rows = smsWhite.getAll();
		if (rows != null) {
			for (WhiteSmsPerson row : rows) {
				list.add(whiteInfo(row.getId(), row.getName(), row.getPhonenumber(), row.getRealnumber()));
			}
		}
		return list.isEmpty() ? null : list;
	}

	/**
	 * A null row list from getAll is treated like an empty one, and both give null.
	 */
	private static List<BlackInfo> toWhiteInfos(List<WhitePerson> rows) {
		List<BlackInfo> list = new ArrayList<BlackInfo>();
		if (rows != null) {
			for (WhitePerson row : rows) {
				list.add(whiteInfo(row.getId(), row.getName(), row.getPhonenumber(), row.getRealnumber()));
			}
		}
		return list.isEmpty() ? null : list;
	}

	/**
	 * White rows have no list type or upload state, so both go in as 0; realnumber is set
	 * afterwards because the constructor doesn't take it.
	 */
	private static BlackInfo whiteInfo(int id, String name, String number, String realnumber) {
		BlackInfo info = new BlackInfo(id, name, number, 0, 0);
		info.setRealnumber(realnumber);
		return info;
	}

	/** The local black list of the type (1 calls, 0 SMS). */
	public List<BlackInfo> getLocalBlackList(int type) {
		return getLocalBlackList(type, 0);
	}

	/** The local black list of the type from the row at position start on. */
	public List<BlackInfo> getLocalBlackList(int type, int start) {
		List<BlackInfo> list = new ArrayList<BlackInfo>();
		try {
			// Rows are ordered by _id ascending, so a position means the same row across calls as
			// long as nothing is inserted or deleted in between.
			List<LocalBlack> rows = localBlack.getDao().queryBuilder().orderBy("_id", true).where()
					.eq("type", new SelectArg(type)).query();
			// start skips rows in memory, not in SQL: with 5 matching rows and start 3, rows 3 and
			// 4 give two entries, and a start of 5 or more gives null.
			for (int i = start; i < rows.size(); i++) {
				LocalBlack row = rows.get(i);
				BlackInfo info = new BlackInfo(row.getId(), row.getName(), row.getPhonenumber(), row.getType(),
						row.getIsupload());
				info.setIntercepttype(row.getIntercepttype());
				info.setRealnumber(row.getRealnumber());
				list.add(info);
			}
		} catch (SQLException e) {
			// A failed query ends in null, the same as an empty list.
			e.printStackTrace();
		}
		return list.isEmpty() ? null : list;
	}

	public int getBlackListcount(int type) {
		try {
			// countOf returns a long, narrowed to int here; a failed query counts as 0.
			return (int) localBlack.getDao().queryBuilder().where().eq("type", new SelectArg(type)).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Marks the row as reported to the cloud. */
	public void updateLocalBlack(int id) {
		setLocalBlack(id, "isupload", 1);
	}

	/** Marks the rows of the comma-separated ids as reported to the cloud. */
	public void updateLocalBlack(String ids) {
		// ids must not be null. Blank pieces are skipped, so "3, ,7," updates rows 3 and 7; a
		// non-numeric piece makes parseInt throw NumberFormatException, and the ids after it are
		// left unchanged.
		for (String id : ids.split(",")) {
			if (!TextUtils.isEmpty(id.trim())) {
				updateLocalBlack(Integer.parseInt(id.trim()));
			}
		}
	}

	/** Sets how calls from the number are handled. */
	public void updateLocalBlackcall(int id, int intercepttype) {
		setLocalBlack(id, "intercepttype", intercepttype);
	}

	/**
	 * Issues one UPDATE of the column for the row with that _id; an id with no row updates
	 * nothing, and a failure is printed and ignored.
	 */
	private void setLocalBlack(int id, String column, int value) {
		try {
			UpdateBuilder<LocalBlack, Integer> update = localBlack.getDao().updateBuilder();
			update.updateColumnValue(column, new SelectArg(value)).where().eq("_id", new SelectArg(id));
			update.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * list must not be null, and the list getters return null for an empty list, so their result
	 * can't be passed straight in when empty.
	 */
	public void deleteLocalBlack(List<BlackInfo> list) {
		for (BlackInfo info : list) {
			localBlack.deleteById(info.getId());
		}
	}

	public void deleteWhite(int id) {
		white.deleteById(id);
	}

	public void deleteWhite(List<BlackInfo> list) {
		for (BlackInfo info : list) {
			white.deleteById(info.getId());
		}
	}

	public void deletesmsWhite(int id) {
		smsWhite.deleteById(id);
	}

	public void deletesmsWhite(List<BlackInfo> list) {
		for (BlackInfo info : list) {
			smsWhite.deleteById(info.getId());
		}
	}

	/** Adds the senders to the SMS white list. */
	public void insertWhiteSms(List<CallSmsRecord> list) {
		for (CallSmsRecord record : list) {
			// realnumber is the sender number as FileSizeUtils.normalizeNumber gives it; no check
			// for an existing entry is made, so adding the same sender twice gives two rows.
			smsWhite.insert(new WhiteSmsPerson(record.getName(), record.getPhoneNumber(),
					FileSizeUtils.normalizeNumber(record.getPhoneNumber())));
		}
	}

	/**
	 * Stores a download of the cloud black list: the new call and SMS numbers (comma-separated)
	 * are added, the expired ones dropped. The tags are the download's versions, kept by the
	 * caller.
	 */
	public void insert(String lastinCallNumbers, String lastinSmsNumbers, String lastinTag, String expireTag,
			String expireCallNumbers, String expireSmsNumbers) {
		// Expired numbers are removed first, so a number that is both expired and new in one
		// download ends up present.
		for (String number : split(expireCallNumbers)) {
			netBlack.deleteByNumberAndType(number, 1);
		}
		for (String number : split(expireSmsNumbers)) {
			netBlack.deleteByNumberAndType(number, 0);
		}
		for (String number : split(lastinCallNumbers)) {
			// Each new number is deleted before it is inserted, so it stays a single row: new call
			// numbers "5,5" still leave one type 1 row for 5.
			netBlack.deleteByNumberAndType(number, 1);
			netBlack.insert(new NetBlack(number, 1));
		}
		for (String number : split(lastinSmsNumbers)) {
			netBlack.deleteByNumberAndType(number, 0);
			netBlack.insert(new NetBlack(number, 0));
		}
	}

	/**
	 * Null gives an empty list; pieces are trimmed and blank ones dropped, so " 1, ,2" gives 1 and
	 * 2.
	 */
	private static List<String> split(String numbers) {
		List<String> list = new ArrayList<String>();
		if (numbers != null) {
			for (String number : numbers.split(",")) {
				if (number.trim().length() > 0) {
					list.add(number.trim());
				}
			}
		}
		return list;
	}

	/**
	 * Closes all four DAOs; call it once the instance is no longer needed.
	 */
	public void close() {
		localBlack.close();
		white.close();
		smsWhite.close();
		netBlack.close();
	}
}
