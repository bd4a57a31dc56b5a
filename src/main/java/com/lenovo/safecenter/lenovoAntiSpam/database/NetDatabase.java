/*
 * Declares the helper for the database named "nettable", with the number 2 and three table
 * classes. NetBlack and NetSign also appear in BlackDatabase's list, so both helpers register
 * those same table classes.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database;

import android.content.Context;

import com.lenovo.safecenter.lenovoAntiSpam.database.table.NetBlack;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.NetLocalSign;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.NetSign;

import galdevio.database.GaldevioSqliteOpenHelper;
import galdevio.database.TableUpgradeListener;

public class NetDatabase extends GaldevioSqliteOpenHelper {
	public NetDatabase(Context context) {
		super(context, "nettable",2);
	}

	@SuppressWarnings("unchecked")
	private static final Class<? extends TableUpgradeListener>[] TABLE_CLASSES = new Class[] {
			NetBlack.class, NetSign.class,NetLocalSign.class
	};

	@Override
	public final Class<? extends TableUpgradeListener>[] getTableClasses() {
		return TABLE_CLASSES;
	}
}
