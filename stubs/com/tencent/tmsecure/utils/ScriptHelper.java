/*
 * Stand-in for the vendor security SDK's script runner (the SDK and its root daemon can't be had
 * here): runs the command lines one after another in a plain shell, with the app's rights, and
 * appends what they print to out.
 */
package com.tencent.tmsecure.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ScriptHelper {
	private ScriptHelper() {
	}

	/** Returns the shell's exit code, -1 when it can't run. */
	public static int runScript(String... lines) {
		return runScript(null, lines);
	}

	public static int runScript(StringBuilder out, String... lines) {
		try {
			Process shell = new ProcessBuilder("sh").redirectErrorStream(true).start();
			OutputStream in = shell.getOutputStream();
			for (String line : lines) {
				in.write((line + "\n").getBytes("UTF-8"));
			}
			in.write("exit\n".getBytes("UTF-8"));
			in.close();
			InputStream output = shell.getInputStream();
			byte[] buffer = new byte[4096];
			for (int n = output.read(buffer); n > 0; n = output.read(buffer)) {
				if (out != null) {
					out.append(new String(buffer, 0, n, "UTF-8"));
				}
			}
			return shell.waitFor();
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
