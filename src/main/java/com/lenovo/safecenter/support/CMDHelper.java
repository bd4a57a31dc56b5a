/*
 * Runs a shell script as root through the root layer's transport and reports whether the command
 * was handed over.
 */
package com.lenovo.safecenter.support;

import java.io.IOException;
import java.util.Collections;

import galdevio.root.RootManager;
import galdevio.root.RootTransport;

/**
 * Client of the root command daemon: hands it the path of a shell script (the firewall's iptables
 * rules), which it runs as root. The daemon is reached through the root layer; without root, or
 * when the hand-over fails, the script is not run.
 */
public final class CMDHelper {
	private CMDHelper() {
	}

	public static boolean socketClient(String scriptPath) {
		// A null transport means root is not available, so nothing runs and the method returns
		// false.
		RootTransport root = new RootManager(null).getRootTransport();
		if (root == null) {
			return false;
		}
		try {
			root.execute(Collections.singletonList("sh " + scriptPath));
			// true means only that execute did not throw, not that the script itself succeeded.
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
