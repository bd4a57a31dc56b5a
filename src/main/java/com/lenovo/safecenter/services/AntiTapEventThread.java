/*
 * Runs once on a worker thread. It reads anti-tapping log entries from five seconds before
 * SecurityService's static lastCallTime onward and, if any exist, posts one event on the default
 * event bus that asks for the anti-tapping page. The event carries parallel arrays of package
 * names and actions plus a single type id. lastCallTime acts as the trigger and is cleared after
 * use.
 */
package com.lenovo.safecenter.services;

import android.util.Log;

import com.lenovo.safecenter.alert.Event;
import com.lenovo.safecenter.util.AntiTapLog;

import java.util.List;

import galdevio.event.EventBus;

final class AntiTapEventThread extends Thread {

	AntiTapEventThread(SecurityService securityService) {
		super();
		this.securityService = securityService;
	}

	public final void run() {
		try {
				Log.d("endCall", "startActivity curtime: " + SecurityService.lastCallTime);
				// A zero lastCallTime means no call time is pending, so nothing is read, posted or
				// reset.
				if (SecurityService.lastCallTime != 0) {
					// Subtracting 5000 widens the window: with lastCallTime 100000 the query
					// starts at 95000.
					List<AntiTapLog> list = securityService.antiTapStore.getLogsSince(SecurityService.lastCallTime - 5000);
					int size = list.size();
					Log.d("endCall", "logList size:" + size);
					if (size > 0) {
						String[] packages = new String[size];
						// Only one type is sent, so after the loop this holds the type of the last
						// entry whose text parses; an entry that fails to parse keeps the earlier
						// value.
						int typeId = 0;
						int[] actions = new int[size];
						for (int i = 0; i < size; i++) {
							AntiTapLog log = list.get(i);
							packages[i] = log.packageName;
							try {
								typeId = Integer.parseInt(log.typeText);									
							} catch (Exception e) {
								e.printStackTrace();
							}
							actions[i] = log.action;
						}
						Event event = new Event(securityService, Event.EventType.SHOW_ANTI_TAPPING_PAGE);
						event.putStringArray("pkgnames", packages);
						event.putInt("type", typeId);
						event.putIntArray("actions", actions);
						EventBus.getDefault().post(event);
					}
					// Cleared even when no entries were found, so a later run does nothing until a
					// new call time is set.
					SecurityService.lastCallTime = 0;
				}
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final SecurityService securityService;

}
