/*
 * Declares the helper for the database named "black". It passes that name and the number 2 to the
 * parent helper, and gives the parent the six table classes it asks for through getTableClasses.
 */
package com.lenovo.safecenter.lenovoAntiSpam.database;

import android.content.Context;

import com.lenovo.safecenter.lenovoAntiSpam.database.table.LocalBlack;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.NetBlack;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.NetSign;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.SignCall;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.WhitePerson;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.WhiteSmsPerson;

import galdevio.database.GaldevioSqliteOpenHelper;
import galdevio.database.TableUpgradeListener;

public class BlackDatabase extends GaldevioSqliteOpenHelper {
	public BlackDatabase(Context context) {
		super(context, "black",2);
	}

	/**
	 * Java cannot create an array of a generic type, so a raw Class array is built and the
	 * unchecked warning is suppressed.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends TableUpgradeListener>[] TABLE_CLASSES = new Class[] {
			LocalBlack.class,NetBlack.class,NetSign.class,SignCall.class,WhitePerson.class,WhiteSmsPerson.class
	};

	@Override
	public final Class<? extends TableUpgradeListener>[] getTableClasses() {
		return TABLE_CLASSES;
	}
}
