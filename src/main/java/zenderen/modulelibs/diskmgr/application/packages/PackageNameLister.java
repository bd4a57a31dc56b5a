/*
 * Collects the name of each installed package returned by PackageManager.getInstalledPackages(0),
 * in the same order, into a list trimmed to its size; flag 0 asks for no extra package details.
 */
package zenderen.modulelibs.diskmgr.application.packages;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class PackageNameLister {
	private Context context = null;
	private PackageManager packageManager = null;

	public PackageNameLister(Context context) {
		this.context = context;
		packageManager = context.getPackageManager();
	}

	public final List<String> listPackageNames() {
		ArrayList<String> pNames = new ArrayList<String>();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		for (PackageInfo info : packageInfos) {
			pNames.add(info.packageName);
		}

		packageInfos.clear();
		pNames.trimToSize();
		return pNames;
	}
}
