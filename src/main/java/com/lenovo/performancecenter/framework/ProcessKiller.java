/*
 * Stops a named package in one of two ways. With root it runs a shell command on a background
 * thread; without root it asks ActivityManager to kill the package's background processes. A null
 * or empty name does nothing. On the root path the command depends on the platform API level, and
 * the command's result is only logged, never returned.
 */
package com.lenovo.performancecenter.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lenovo.safecenter.utils.ApkChecker;

import java.io.File;

public final class ProcessKiller {

	public static void killApp(final Context context, boolean root, final String pkgName) {
		if (pkgName != null && !"".equals(pkgName)) {
			if (root) {
				// the name goes into a root shell command, so only plain package names are accepted
				if (!pkgName.matches("[A-Za-z0-9_.]+")) {
					return;
				}
				// Each call starts a new thread, so killApp returns before the command runs and
				// the caller cannot learn whether it worked.
				new Thread(new Runnable() {
					public final void run() {
						String command = null;
						Boolean result;
						Log.i("KillSingle",
								"Build.VERSION.SDK_INT == " + Build.VERSION.SDK_INT);
						// API level 17 and above stop the package with the system's force-stop
						// command.
						if (Build.VERSION.SDK_INT >= 17) {
							command = "am force-stop " + pkgName + "\n";
							Log.i("KillAll", System.currentTimeMillis()
									+ " command == " + command);
							result = ApkChecker.execRootCommand(context, command);
						} else {
							// older releases stop the package through the bundled helper started with app_process
							File file = context.getFileStreamPath("nb.jar");
							String str_1 = "";
							// The classpath export is added only when the jar exists in the app's
							// private files; otherwise the command runs without it.
							if ((file != null) && (file.exists())) {
								str_1 = String.format("export CLASSPATH=%s\n",
										new Object[] { file.getAbsolutePath() });
							}
							// Example: a package name p gives "/system/bin/app_process /system/bin
							// <helper class>  -fs p". The doubled space comes from the leading
							// space in the last argument.
							String str_2 = String.format("%s/%s %s %s %s\n",
									new Object[] { "/system/bin", "app_process",
											"/system/bin",
											"com.lenovo.safecenter.LFS",
											" -fs " + pkgName });
							StringBuffer stringbuffer = new StringBuffer();
							stringbuffer.append(str_1);
							stringbuffer.append(str_2).append("\n");
							command = stringbuffer.toString();
							Log.i("KillSingle", System.currentTimeMillis()
									+ " command == " + command);
							result = ApkChecker.execRootCommand(context, command);
						}
						Log.i("KillSingle", System.currentTimeMillis()
								+ " result == " + result);
					}
				}).start();
			} else {
				((ActivityManager) context.getSystemService("activity"))
						.killBackgroundProcesses(pkgName);
			}
		}
	}
}
