/*
 * Helpers that open the safe-mode screens under Robolectric and drive them. Each open builds the
 * activity through setup, records its controller in a shared static list and drains the main
 * looper. follow reopens the activity a screen has just started, using the same intent it sent.
 * The list is process-wide, so a test must call closeAll afterwards or later tests keep live
 * screens. chooseItem and click press list rows the same way, waitFor polls for worker threads,
 * and store and record supply the database helper and sample call or SMS rows.
 */
package com.lenovo.safecenter.safemode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.util.CallSmsRecord;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Opening the safe-mode screens as the program does, and reading their lists and dialogs. */
final class SafeModeScreens {
	/**
	 * Stored by setPrivacyPassword and also passed as the "pwd" extra by openSafeMode, so the
	 * stored value and the extra agree.
	 */
	static final String PRIVACY_PASSWORD = "123456";
	/**
	 * Every controller that open has built since the last closeAll, in the order they were opened.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	private SafeModeScreens() {
	}

	/** The privacy password the notify screens and the password dialog check. */
	static void setPrivacyPassword() {
		// commit writes synchronously, so the value is in place before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("password", PRIVACY_PASSWORD).commit();
	}

	/** SafeMainActivity as the call and SMS notify screens open it. */
	static SafeMainActivity openSafeMode(String type) {
		setPrivacyPassword();
		return open(SafeMainActivity.class, new Intent().putExtra("pwd", PRIVACY_PASSWORD).putExtra("Type", type));
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the returned activity is
		// fully laid out.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		// Runs the tasks the activity posted during setup before the caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** The activity that the screen started last, opened with the intent it was given. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// activity can be followed only once; an empty queue yields null and the error below.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
		}
		return open(type, next);
	}

	/** Closes the screens the test opened (the fragments observe process-wide notifiers). */
	static void closeAll() {
		for (ActivityController<?> controller : opened) {
			// Screens that a test already closed are skipped, so destroy is not driven on them a
			// second time.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		opened.clear();
	}

	/** Clicks an entry of the item list of the dialog shown last. */
	static void chooseItem(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// findList returns null when the dialog holds no ListView.
		ListView list = findList(dialog.getWindow().getDecorView());
		// The row view is built fresh from the adapter, and the position also serves as the item
		// id; idle then runs whatever the click posted.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first ListView met in child order, or null.
	 */
	static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a screen's worker thread, running the main looper meanwhile. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second deadline. The condition is checked before the first sleep, so one that
		// already holds returns at once, and an exception it throws ends the wait.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			// Idling between polls lets results that the worker posts to the main thread reach the
			// views the condition reads.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static AppDbHelper store() {
		// Returns a new helper on each call, built over the application context.
		return new AppDbHelper(RuntimeEnvironment.getApplication());
	}

	static CallSmsRecord record(String name, String number, long date, int type, String body, int unread) {
		CallSmsRecord r = new CallSmsRecord();
		r.setName(name);
		r.setPhoneNumber(number);
		// The date is kept as the string of its millisecond value.
		r.setDate(String.valueOf(date));
		// One type value fills both the call type and the SMS type, so the same record can serve
		// either a call list or an SMS list.
		r.setCallType(type);
		r.setSmsType(type);
		r.setSmsContent(body);
		r.setRead(unread);
		return r;
	}
}
