package com.lenovo.safecenter.support;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * STAND-IN for the client of the root command daemon, which runs a shell script as root on the
 * device (the firewall's iptables rules). There is no root daemon here: the script is read and
 * each command is logged, and the hand-over succeeds when the script exists and holds commands.
 */
public final class CMDHelper {
	private CMDHelper() {
	}

	public static boolean socketClient(String scriptPath) {
		File script = new File(scriptPath);
		int commands = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(script));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() > 0 && !line.startsWith("#")) {
						Log.i("CMDHelper", "root: " + line);
						commands++;
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return false;
		}
		return commands > 0;
	}
}
