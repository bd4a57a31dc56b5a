/*
 * Plain mutable record of one app: a numeric type and state, its package name, a size and the
 * platform ApplicationInfo, all public and set together by the constructor.
 */
package zenderen.modulelibs.appmgr.info;

import android.content.pm.ApplicationInfo;

public final class AppItem {

	public int type;
	public String packageName;
	public long size;
	public int state;
	public ApplicationInfo applicationInfo;

	public AppItem(int type, String packageName, long size, int state, ApplicationInfo applicationInfo) {
		this.type = type;
		this.packageName = packageName;
		this.size = size;
		this.state = state;
		this.applicationInfo = applicationInfo;
	}
}
