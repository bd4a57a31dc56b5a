/*
 * Offers two separate lookups of a number's mark: queryPrimary goes through NetSignDao over the
 * netsign table, and querySecondary queries the netlocalsign table directly. Both return a
 * SignCall copy of the row, or null when the number has none, and the caller chooses which one to
 * ask first.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database;

import android.content.Context;

import com.j256.ormlite.stmt.SelectArg;
import com.lenovo.safecenter.lenovoAntiSpam.database.dao.NetSignDao;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.NetLocalSign;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.NetSign;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.SignCall;

import java.sql.SQLException;
import java.util.List;

import galdevio.database.dao.BaseDao;

/** Looks a number up in the cloud's mark lists (database "nettable"). */
public class SignCallQuery {
	private final NetSignDao netSigns;
	private final BaseDao<NetLocalSign, Integer, NetDatabase> netLocalSigns;

	public SignCallQuery(Context context) {
		netSigns = new NetSignDao(context, NetDatabase.class, NetSign.class);
		netLocalSigns = new BaseDao<NetLocalSign, Integer, NetDatabase>(context, NetDatabase.class, NetLocalSign.class) {
		};
	}

	/** The cloud's newest mark of the number, or null. */
	public SignCall queryPrimary(String number) {
		NetSign sign = netSigns.findByPhoneNumber(number);
		return sign == null ? null : sign.toSignCall();
	}

	/** The newest mark of the number in the mark list kept on this device, or null. */
	public SignCall querySecondary(String number) throws SQLException {
		// Matches phonenumber exactly, newest (highest _id) first, so get(0) is the latest row
		// stored; unlike queryPrimary, a failed query reaches the caller as SQLException.
		List<NetLocalSign> list = netLocalSigns.getDao().queryBuilder().orderBy("_id", false).where()
				.eq("phonenumber", new SelectArg(number)).query();
		return list.isEmpty() ? null : list.get(0).toSignCall();
	}
}
