/*
 * Data access for SignCall rows in BlackDatabase. It adds nothing of its own, so every query comes
 * from BaseDao bound to these table and helper types.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database.dao;

import android.content.Context;

import com.lenovo.safecenter.lenovoAntiSpam.database.BlackDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.SignCall;

import galdevio.database.dao.BaseDao;

public final class SignCallDao extends BaseDao<SignCall, Integer, BlackDatabase> {
	public SignCallDao(Context context, Class<BlackDatabase> databaseHelperClass,
			Class<SignCall> tableClass) {
		super(context, databaseHelperClass, tableClass);
	}
}
