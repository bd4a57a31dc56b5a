/*
 * Base for per-app traffic entries, holding a package name and a UID.
 */
package zenderen.modulelib.netmonitor.netstats;

public abstract class NetApp {
	private final String packageName;
	private final int uid;

	public NetApp(String packageName, int uid) {
		this.packageName = packageName;
		this.uid = uid;
	}

	public final int getUid() {
		return uid;
	}
}
