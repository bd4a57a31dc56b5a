/*
 * Exercises the intercepted-record screens against rows written directly into safe_log_harass.
 * Type "0" rows are the SMS records, as the list counts below show. The tests cover deleting
 * checked rows in CheckDisplayLog, recovering a record into the fake SMS inbox, browsing and
 * opening records in HarassLog, and reporting one to a local HTTP server that replaces the
 * configured base URL. The detail screen is opened with the same extras HarassLog puts in its
 * intent, and those extras are checked in the browsing test.
 */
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

/** The intercepted-call and SMS records of the older screens: browsed, deleted when checked, reported, recovered to the inbox. */
@RunWith(RobolectricTestRunner.class)
public class HarassRecordsTest {

	/**
	 * Every row shares the same content and time and differs only in type and number, so the
	 * assertions tell rows apart by number.
	 */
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
		// Under flags 3, only the two type "0" rows are listed.
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is "10086", the later insert, since "10010" is what remains after the delete
		// button removes the checked row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		screen.findViewById(R.id.check_log_delete).performClick();

		assertEquals(1, list.getAdapter().getCount());
		assertEquals("10010", database.loadHarassLog("0").get(0).number);
		// The type "1" row is untouched by the SMS delete.
		assertEquals(1, database.loadHarassLog("1").size());
	}

	@Test
	public void smsRecordIsRecoveredToTheInbox() {
		Application app = RuntimeEnvironment.getApplication();
		FakeTelephonyProvider.install();
		AppDatabase database = new AppDatabase(app);
		record(database.getWritableDatabase(), "0", "10010");
		// Reading the row back yields the id and time the database assigned, which the detail
		// intent needs.
		com.lenovo.safecenter.support.SafeLog log = database.loadHarassLog("0").get(0);

		// as HarassLog opens an SMS record
		Intent open = new Intent(app, ExpanseLogListItem.class).putExtra("id", log.id).putExtra("time", log.time)
				.putExtra("type", "11").putExtra("number", log.number).putExtra("content", log.content);
		ExpanseLogListItem screen = Robolectric.buildActivity(ExpanseLogListItem.class, open).setup().get();
		screen.findViewById(R.id.btn_recovery).performClick();
		// Idling the main looper runs the work the recovery click posted before the provider is
		// read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		// This reads through the /inbox view, which the fake filters to type 1, so the recovered
		// message must have been stored as received.
		android.database.Cursor inbox = app.getContentResolver().query(android.net.Uri.parse("content://sms/inbox"),
				new String[] {"address", "body"}, null, null, null);
		assertEquals(1, inbox.getCount());
		inbox.moveToFirst();
		assertEquals("10010", inbox.getString(0));
		assertEquals("win a prize", inbox.getString(1));
		inbox.close();
		// Recovery also deletes the record and finishes the screen.
		assertEquals(0, database.loadHarassLog("0").size());
		assertEquals(true, screen.isFinishing());
	}

	@Test
	public void smsRecordsAreBrowsedAndOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppDatabase database = new AppDatabase(app);
		record(database.getWritableDatabase(), "0", "10010");
		record(database.getWritableDatabase(), "1", "95555");

		// the SMS tab of HarassLogTab: its intent carries flags 3
		HarassLog screen = Robolectric.buildActivity(HarassLog.class,
				new Intent(app, HarassLog.class).setFlags(3)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView_log);
		PermissionControlTableTest.waitFor(() -> list.getAdapter() != null);
		// Only the type "0" row is listed; the type "1" row is excluded by flags 3.
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("10010", ((android.widget.TextView) row.findViewById(R.id.event_title)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent detail = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(ExpanseLogListItem.class.getName(), detail.getComponent().getClassName());
		// An SMS record is opened with type "11", the value the other tests pass by hand.
		assertEquals("11", detail.getStringExtra("type"));
		assertEquals("win a prize", detail.getStringExtra("content"));

		screen.findViewById(R.id.delete_harras_logs).performClick();
		Intent delete = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(CheckDisplayLog.class.getName(), delete.getComponent().getClassName());
		// The delete screen receives the same flags 3, so it lists the same kind of records.
		assertEquals(3, delete.getFlags());
	}

	@Test
	public void smsRecordIsReportedToTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppDatabase database = new AppDatabase(app);
		record(database.getWritableDatabase(), "0", "10010");
		com.lenovo.safecenter.support.SafeLog log = database.loadHarassLog("0").get(0);
		// The list is synchronized because the server's handler thread adds to it while the test
		// thread reads it.
		java.util.List<String> reports = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort().
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress("localhost", 0), 0);
		server.createContext("/1.0/reportno", exchange -> {
			reports.add(exchange.getRequestURI().getRawQuery());
			// A length of -1 sends the 200 status with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// The current base URL is saved so that finally can restore it. Otherwise later tests
		// would target this stopped server.
		String cloud = org.robolectric.util.ReflectionHelpers.getStaticField(zenderen.net.url.UrlConfig.class, "baseUrl");
		org.robolectric.util.ReflectionHelpers.setStaticField(zenderen.net.url.UrlConfig.class, "baseUrl",
				"http://localhost:" + server.getAddress().getPort());
		try {
			Intent open = new Intent(app, ExpanseLogListItem.class).putExtra("id", log.id).putExtra("time", log.time)
					.putExtra("type", "11").putExtra("number", log.number).putExtra("content", log.content);
			final ExpanseLogListItem screen = Robolectric.buildActivity(ExpanseLogListItem.class, open).setup().get();
			screen.findViewById(R.id.report).performClick();
			PermissionControlTableTest.waitFor(() -> screen.findViewById(R.id.reported).getVisibility() == android.view.View.VISIBLE);
			assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.reported).getVisibility());
			// The query is form-encoded, so the spaces in "win a prize" become "+". Its type is
			// the stored "0", not the "11" in the intent.
			assertEquals("number=10010&type=0&content=win+a+prize", reports.get(0));
			// After a successful report, the stored row's isUpload is 1.
			assertEquals(1, database.loadHarassLog("0").get(0).isUpload);
		} finally {
			org.robolectric.util.ReflectionHelpers.setStaticField(zenderen.net.url.UrlConfig.class, "baseUrl", cloud);
			// stop(0) closes the server without waiting for open exchanges.
			server.stop(0);
		}
	}
}
