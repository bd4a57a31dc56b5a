/*
 * Static helpers shared by the list tests. black and white seed rows through AntiSpamDatabase, and
 * the three list readers read them back through AppDatabase. pickItem, enterNumber and confirm act
 * on the dialog ShadowDialog reports as latest, so call them only after the screen has shown that
 * dialog. Each database helper opens its own connection and closes it before returning, so no
 * handle is held between calls.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.database.AppDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.lenovoAntiSpam.model.ContactEntry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The black and white lists as the list screens keep them, and the dialogs the screens open. */
final class ListScreens {
	/**
	 * Never instantiated; every member is static.
	 */
	private ListScreens() {
	}

	/**
	 * Stores the number with no name. The type is passed through unchanged, and blackList(type)
	 * reads rows back by the same value.
	 */
	static void black(String number, int type) {
		AntiSpamDatabase db = new AntiSpamDatabase(RuntimeEnvironment.getApplication());
		db.addToBlacklist(number, null, type);
		db.close();
	}

	/**
	 * Seeds the white list as a single ContactEntry through insertContacts; its other three fields
	 * are null.
	 */
	static void white(String number, String name) {
		AntiSpamDatabase db = new AntiSpamDatabase(RuntimeEnvironment.getApplication());
		db.insertContacts(Collections.singletonList(new ContactEntry(number, name, null, null, null)));
		db.close();
	}

	/** The local black list of the type (1 calls, 0 SMS), empty when it has no rows. */
	static List<BlackInfo> blackList(int type) {
		AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
		List<BlackInfo> list = db.getLocalBlackList(type);
		db.close();
		// A null result becomes an empty list, so callers can use size, isEmpty or get without a
		// null check.
		return list == null ? new ArrayList<BlackInfo>() : list;
	}

	static List<BlackInfo> whiteList() {
		AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
		List<BlackInfo> list = db.getWhitePersonList();
		db.close();
		return list == null ? new ArrayList<BlackInfo>() : list;
	}

	static List<BlackInfo> smsWhiteList() {
		AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
		List<BlackInfo> list = db.getSmsWhitePersonList();
		db.close();
		return list == null ? new ArrayList<BlackInfo>() : list;
	}

	/** Picks the item of the list dialog on top. */
	static void pickItem(int position) {
		ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// If the list has no child laid out at that position, null is passed as the clicked view.
		// The listener still receives the position, and the id is set to the same value.
		items.performItemClick(items.getChildCount() > position ? items.getChildAt(position) : null, position,
				position);
		// Runs whatever the click posted to the main looper, so its effects are visible when this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the number (and the name) into the number dialog on top and confirms it. */
	static void enterNumber(String number, String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.numberInput)).setText(number);
		((EditText) dialog.findViewById(R.id.nameInput)).setText(name);
		confirm();
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that checks view itself first, then its children in order. Returns the
	 * first match, or null when there is none.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
