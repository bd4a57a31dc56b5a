package com.lenovo.safecenter.AppsManager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The intercepted-call and SMS records of the older screens: deleted when checked, recovered to the inbox. */
@RunWith(RobolectricTestRunner.class)
public class HarassRecordsTest {

	private static void record(SQLiteDatabase db, String type, String number) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("number", number);
		values.put("content", "win a prize");
		values.put("time", "1700000000000");
		db.insert("safe_log_harass", null, values);
	}

	@Test
	public void checkedSmsRecordsAreDeleted() {
		Application app = RuntimeEnvironment.getApplication();
		AppDatabase database = new AppDatabase(app);
		record(database.getWritableDatabase(), "0", "10010");
		record(database.getWritableDatabase(), "0", "10086");
		record(database.getWritableDatabase(), "1", "95555");

		// HarassLog opens it with its own flags: 3 for the SMS records
		CheckDisplayLog screen = Robolectric.buildActivity(CheckDisplayLog.class,
				new Intent(app, CheckDisplayLog.class).setFlags(3)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.check_log_list);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		screen.findViewById(R.id.check_log_delete).performClick();

		assertEquals(1, list.getAdapter().getCount());
		assertEquals("10010", database.loadHarassLog("0").get(0).number);
		assertEquals(1, database.loadHarassLog("1").size());
	}

	@Test
	public void smsRecordIsRecoveredToTheInbox() {
		Application app = RuntimeEnvironment.getApplication();
		FakeTelephonyProvider.install();
		AppDatabase database = new AppDatabase(app);
		record(database.getWritableDatabase(), "0", "10010");
		com.lenovo.safecenter.support.SafeLog log = database.loadHarassLog("0").get(0);

		// as HarassLog opens an SMS record
		Intent open = new Intent(app, ExpanseLogListItem.class).putExtra("id", log.id).putExtra("time", log.time)
				.putExtra("type", "11").putExtra("number", log.number).putExtra("content", log.content);
		ExpanseLogListItem screen = Robolectric.buildActivity(ExpanseLogListItem.class, open).setup().get();
		screen.findViewById(R.id.btn_recovery).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		android.database.Cursor inbox = app.getContentResolver().query(android.net.Uri.parse("content://sms/inbox"),
				new String[] {"address", "body"}, null, null, null);
		assertEquals(1, inbox.getCount());
		inbox.moveToFirst();
		assertEquals("10010", inbox.getString(0));
		assertEquals("win a prize", inbox.getString(1));
		inbox.close();
		assertEquals(0, database.loadHarassLog("0").size());
		assertEquals(true, screen.isFinishing());
	}
}
