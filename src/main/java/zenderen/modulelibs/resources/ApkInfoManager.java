/*
 * Process-wide singleton holding a list of ApkInfo entries built from paths. The list is created
 * on the first addApk and dropped by clear2, so getApkList returns null before any add and after a
 * clear.
 */
package zenderen.modulelibs.resources;

import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ApkInfoManager {
	
	public static ApkInfoManager getInstance(){
		return INSTANCE;
	}
	
	private final static ApkInfoManager INSTANCE = new ApkInfoManager();
	private List<ApkInfo> apkList = null;
	
	public void addApk(String path, PackageManager pm) {
		ApkInfo apk = new ApkInfo(path, pm);
		if(apkList == null){
			apkList = new ArrayList<ApkInfo>();
		}
		apkList.add(apk);
	}
	
	public List<ApkInfo> getApkList(){
		return apkList;
	}
	
	public void removeApk(String pkgName) {
		if(apkList == null)
			return;
		
		Iterator<ApkInfo> it = apkList.iterator();
		while(it.hasNext()){
			ApkInfo next = it.next();
			// Compares the argument with each entry's path and removes only the first match;
			// breaking right after the list-level remove keeps the iterator from advancing past
			// that change.
			if(pkgName.equals(next.getPath())){
				apkList.remove(next);
				break;
			}
		}
	}
	
	public void clear2() {
		if(apkList == null)
			return;
		Log.i("SdcardApkInfoManager", "SdcardApkInfoManager clear()");
		apkList.clear();
		apkList = null;
		return;
	}
}
