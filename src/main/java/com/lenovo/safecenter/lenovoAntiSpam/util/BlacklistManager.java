/*
 * Adds a single number to the local black list, opening and closing an AntiSpamDatabase on every
 * call.
 */
package com.lenovo.safecenter.lenovoAntiSpam.util;

import android.content.Context;

import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;

/** Puts the senders of harassing SMS on the local black list. */
public final class BlacklistManager {
	private BlacklistManager() {
	}

	public static void addNumber(Context context, String number) {
		AntiSpamDatabase database = new AntiSpamDatabase(context);
		// The number is stored with an empty name and list type 0, the type that
		// ManLocalBlackAddActivity uses for the SMS list.
		database.addToBlacklist(number, "", 0);
		database.close();
	}
}
