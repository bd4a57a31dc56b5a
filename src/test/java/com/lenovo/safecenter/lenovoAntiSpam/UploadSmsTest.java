/*
 * Seeds two inbox messages, opens the report screen from the footer of the log screen and reports
 * both. It then checks every place the report should reach: the request to the HarassLogs server,
 * the emptied SMS store, the total_upload_sms preference, the log entries and the black list. The
 * server is started before and stopped after each test.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.fragment.AntiSpamLogActivity;
import com.lenovo.safecenter.lenovoAntiSpam.newview.UpLoadSMS;
import com.lenovo.safecenter.util.AntiTapLog;
import com.lenovo.safecenter.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Reporting spam SMS of the inbox, opened from the intercepted SMS page. */
@RunWith(RobolectricTestRunner.class)
public class UploadSmsTest {
	private final HarassLogs server = new HarassLogs();
	private final Application app = RuntimeEnvironment.getApplication();
	private SystemStores sms;

	@Before
	public void start() throws Exception {
		server.startServer();
		sms = SystemStores.sms();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The request is expected to end with the device id set here.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	@After
	public void stop() {
		server.stopServer();
	}

	/**
	 * Inserts a received message (type 1) through the content resolver, which reaches the provider
	 * registered in start.
	 */
	private void inbox(String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", 1338508800000L);
		values.put("type", 1);
		app.getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	@Test
	public void selectedMessagesAreReportedLoggedBlacklistedAndRemoved() throws Exception {
		inbox("10690000", "Cheap invoices");
		inbox("10690001", "You won a prize");
		AntiSpamLogActivity log = Robolectric.buildActivity(AntiSpamLogActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The click only records the intent; the screen is built from that intent by hand below.
		log.findViewById(R.id.footerLayout).performClick();
		Intent started = shadowOf(log).getNextStartedActivity();
		assertEquals(UpLoadSMS.class.getName(), started.getComponent().getClassName());

		ActivityController<UpLoadSMS> controller = Robolectric.buildActivity(UpLoadSMS.class, started).setup();
		UpLoadSMS activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.sms_list);
		HarassLogs.waitFor(() -> list.getAdapter() != null);
		// Select-all then upload opens a confirm dialog. Its positive button starts the report,
		// and the screen finishing is the sign that the report is done.
		activity.findViewById(R.id.select_all_checkbox).performClick();
		activity.findViewById(R.id.upload_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		HarassLogs.waitFor(() -> activity.isFinishing());

		String request = server.requests.get(0);
		assertTrue(request, request.startsWith("/1.0/reportsms?sms=") && request.endsWith("deviceid=860000000000001"));
		// Both addresses are in the first request, so the selected messages are sent together in
		// one request.
		assertTrue(request, request.contains("10690000") && request.contains("10690001"));
		// Reported messages are deleted from the inbox. Each one becomes a log entry with isUpload
		// 1 and a black-list entry.
		assertEquals(0, sms.count("sms", "1=1"));
		assertEquals(2, PreferenceHelper.getValue(app, "total_upload_sms"));
		for (AntiTapLog reported : HarassLogs.logs("0")) {
			assertEquals(1, reported.isUpload);
		}
		assertEquals(2, HarassLogs.logs("0").size());
		assertEquals(2, new AntiSpamDatabase(app).getBlacklist().size());
	}
}
