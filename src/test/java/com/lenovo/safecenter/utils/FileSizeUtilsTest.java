/*
 * Tests how FileSizeUtils finds, lists and deletes the SMS and call-log records of one number,
 * whatever form that number is written in. Setup registers two TableProvider instances, one under
 * the "sms" authority and one under CallLog.AUTHORITY. Each gets an in-memory table, so the code
 * under test reads and deletes real rows through the content resolver. The helpers sms and call
 * insert rows, and each test then checks what remains. NumberMatcher's prefix-tolerant matching is
 * checked directly in the last test.
 */
package com.lenovo.safecenter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import com.lenovo.safecenter.util.CallSmsRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Moving a private contact's calls and messages out of the system stores (safe mode). */
@RunWith(RobolectricTestRunner.class)
public class FileSizeUtilsTest {

	/** Fake of the platform's SMS and call-log providers: one in-memory table per authority. */
	public static class TableProvider extends ContentProvider {
		/**
		 * Created by init, not by onCreate, so every call below needs init to have run first.
		 */
		SQLiteDatabase db;
		String table;

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * SQLiteDatabase.create(null) opens a database that lives only in memory. The table gets
		 * an _id INTEGER PRIMARY KEY, so SQLite numbers inserted rows itself.
		 */
		void init(String table, String columns) {
			this.table = table;
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, " + columns + ")");
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// The uri is ignored and all queries go to the one table; groupBy and having are never
			// used.
			return db.query(table, p, s, a, null, null, o);
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert(table, null, v)));
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return db.delete(table, s, a);
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return db.update(table, v, s, a);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(TableProvider.class, "sms")
				.init("sms", "address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER");
		// Call-log rows go to a table named "calls" behind CallLog.AUTHORITY, so
		// CallLog.Calls.CONTENT_URI reaches it.
		Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY)
				.init("calls", "number TEXT, name TEXT, type INTEGER, date INTEGER");
	}

	/**
	 * Every message is stored as type 1 and unread; only address, body and date vary.
	 */
	private void sms(String address, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("type", 1);
		v.put("read", 0);
		context.getContentResolver().insert(Uri.parse("content://sms"), v);
	}

	private void call(String number, int type, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	@Test
	public void privateContactsRecordsAreFoundUnderEveryFormAndRemoved() {
		// The same number appears twice, once with +86 and once bare, next to an unrelated number.
		// That lets the test see matching across forms and leaving other numbers alone.
		sms("+8613800138000", "hello", 2000);
		sms("13800138000", "again", 3000);
		sms("10086", "other", 1000);
		call("13800138000", CallLog.Calls.INCOMING_TYPE, 500);
		call("10086", CallLog.Calls.OUTGOING_TYPE, 600);

		// Spaces, dashes and the +86 prefix are removed, leaving the eleven digits 13800138000.
		String raw = "+86 138-0013-8000";
		assertTrue(FileSizeUtils.needsNormalizing(raw));
		String number = FileSizeUtils.normalizeNumber(raw);
		assertEquals("13800138000", number);

		// Both forms of the number match. "again" (date 3000) comes before "hello" (date 2000), so
		// results are newest first, and the given name is put on each record.
		List<CallSmsRecord> sms = FileSizeUtils.getSmsRecords(context, number, raw, "Ann");
		assertEquals(2, sms.size());
		assertEquals("again", sms.get(0).getSmsContent());
		assertEquals("Ann", sms.get(1).getName());
		List<CallSmsRecord> calls = FileSizeUtils.getCallRecords(context, number, raw);
		assertEquals(1, calls.size());
		// Only the incoming call matches; the call from 10086 is left out, and the record carries
		// fromType 1.
		assertEquals(CallLog.Calls.INCOMING_TYPE, calls.get(0).getCallType());
		assertEquals(1, calls.get(0).getFromType());

		// With true, both messages and calls of the number go. The 10086 message is the one left,
		// so loadSmsList still sees one row.
		FileSizeUtils.deleteNumberRecords(number, context, true);
		assertEquals(0, FileSizeUtils.getSmsRecords(context, number, raw, null).size());
		assertEquals(0, FileSizeUtils.getCallRecords(context, number, raw).size());
		assertEquals(1, new FileSizeUtils().loadSmsList(context).size());
	}

	@Test
	public void messagesAreLeftWhenTheNumberHasNone() {
		sms("+8613800138000", "hello", 2000);
		call("13800138000", CallLog.Calls.MISSED_TYPE, 500);
		// With false, the missed call is removed but the message from the +86 form remains, as the
		// count of 1 below shows.
		FileSizeUtils.deleteNumberRecords("13800138000", context, false);
		assertEquals(0, FileSizeUtils.getCallRecords(context, "13800138000", "13800138000").size());
		assertEquals(1, new FileSizeUtils().loadSmsList(context).size());
	}

	@Test
	public void candidateListLeavesOutNumbersAlreadyPrivate() {
		call("13800138000", CallLog.Calls.INCOMING_TYPE, 500);
		call("+8613800138000", CallLog.Calls.MISSED_TYPE, 700);
		call("10086", CallLog.Calls.OUTGOING_TYPE, 600);
		// Numbers already private are passed in as records; 10086 is one, so its call must not be
		// offered.
		List<CallSmsRecord> known = new ArrayList<CallSmsRecord>();
		CallSmsRecord privateOne = new CallSmsRecord();
		privateOne.setPhoneNumber("10086");
		known.add(privateOne);

		// Two calls of one number in two forms collapse to one entry. The form kept is
		// "+8613800138000", the later call (700 against 500).
		List<CallSmsRecord> left = new FileSizeUtils().filterContracts(known, context, 1);
		assertEquals(1, left.size());
		assertEquals("+8613800138000", left.get(0).getPhoneNumber());
	}

	@Test
	public void conversationListHasOneRowPerNumberWithItsCount() {
		sms("13800138000", "b", 3000);
		sms("+8613800138000", "a", 2000);
		sms("10086", "c", 1000);
		// Three messages, two of them from one number, become two rows. The first row shows "b",
		// the newest message at 3000, with count 2; 10086 gets count 1.
		List<CallSmsRecord> rows = new FileSizeUtils().filter(new FileSizeUtils().loadSmsList(context));
		assertEquals(2, rows.size());
		assertEquals("b", rows.get(0).getSmsContent());
		assertEquals(2, rows.get(0).getCount());
		assertEquals(1, rows.get(1).getCount());
	}

	@Test
	public void numbersMatchAcrossPrefixesOnly() {
		// Formatting and prefix are ignored, but a different last digit is not a match.
		assertTrue(NumberMatcher.matches("+86 138-0013-8000", "13800138000"));
		assertFalse(NumberMatcher.matches("13800138001", "13800138000"));
		assertFalse(NumberMatcher.isPhoneNumber("abc"));
		// A bare eleven-digit number needs no normalizing, unlike the raw form used above.
		assertFalse(FileSizeUtils.needsNormalizing("13800138000"));
	}
}
