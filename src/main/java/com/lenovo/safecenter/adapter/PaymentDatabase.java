/*
 * Opens the "safepayment.db" database at version 2 through GaldevioSqliteOpenHelper and gives it
 * the SafeAppTbl and UserAppTbl classes through getTableClasses. On a downgrade this class only
 * writes a log line under the "safepay" tag and does not touch the tables.
 */
package com.lenovo.safecenter.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import galdevio.database.GaldevioSqliteOpenHelper;
import galdevio.database.TableUpgradeListener;

public class PaymentDatabase extends GaldevioSqliteOpenHelper {

	@SuppressWarnings("unchecked")
	private static final Class<? extends TableUpgradeListener>[] tableClasses = new Class[2];

	static {
		int i=0;
		tableClasses[i++]=SafeAppTbl.class;
		tableClasses[i++]=UserAppTbl.class;
	}

	public PaymentDatabase(Context context) {
		super(context, "safepayment.db", 2);
	}

	@Override
	public final Class<? extends TableUpgradeListener>[] getTableClasses() {
		return tableClasses;
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
		Log.i("safepay", "onDowngrade oldVer = " + oldV + " newVer= "
				+ newV );
	}
}
