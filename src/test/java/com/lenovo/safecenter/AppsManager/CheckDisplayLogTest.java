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

/** Deleting intercepted SMS records: the checked ones go, the others and the calls stay. */
@RunWith(RobolectricTestRunner.class)
public class CheckDisplayLogTest {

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
}
