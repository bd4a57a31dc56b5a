/*
 * Wraps one APK file path together with the PackageInfo parsed from it, and derives version,
 * label, icon, size and modification time from that pair. When the archive could not be parsed,
 * the getters return null or 0. A label comes from the installed package when one with the same
 * name exists; otherwise it comes from the archive's own resources read through a separate
 * AssetManager, or from the file name. The checked flag, status and flags are per-item state that
 * the other methods here never read.
 */
package zenderen.modulelibs.resources;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Date;

import com.lenovo.safecenter.R;

import galdevio.state.Checkable2;
import galdevio.utils.AppInfoLoader;

public final class ApkInfo implements Checkable2{
	/**
	 * Null when the archive could not be parsed; every getter below then falls back to null or 0.
	 */
	private PackageInfo packageInfo;
	private String path;
	private boolean checked = false;
	private int status = 0;
	private int flags = 0;
	/**
	 * File modification time in milliseconds; 0 means not yet read, so a missing file is looked up
	 * again on each getCreateTime call.
	 */
	private long cachedTime = 0;

	/**
	 * Takes a PackageInfo the caller has already parsed; it may be null.
	 */
	protected ApkInfo(String path, PackageInfo pi) {
		this.path = path;
		this.packageInfo = pi;
	}

	public ApkInfo(String path, PackageManager pm) {
		this.path = path;
		// Flag 0 asks only for the basic package fields; the result is null for an unreadable
		// archive, which leaves packageInfo null.
		PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
		if (pi != null) {
			this.packageInfo = pi;
		}
	}

	public final String getVersionName() {
		return (packageInfo == null) ? null : packageInfo.versionName;
	}

	public final int getVersionCode() {
		return (packageInfo == null) ? 0 : packageInfo.versionCode;
	}

	public final String getVersionLabel() {
		// With no package info this yields "0"; otherwise name and code are joined without a
		// separator, e.g. com.example.app and 12 give com.example.app12.
		return (packageInfo == null) ? Integer.toString(getVersionCode())
				: (getPackageName() + getVersionCode());
	}

	private boolean hasResources(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			// Succeeds only when a package with this name is installed, so the label then comes
			// from the installed app; NameNotFoundException yields false.
			Resources flurry = pm
					.getResourcesForApplication(this.getPackageName());
			if (flurry != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	public final CharSequence getLabel(Context context) {
		if (hasResources(context)) {
			return AppInfoLoader.getInstance(context).loadLabel(getPackageName());
		} else if (packageInfo == null) {
			if (this.path == null) {
				return null;
			}
			// fall back to the file name without the .apk extension
			String[] split = this.path.split("\\/");
			int len = split.length;
			if (len >= 1) {
				String str = split[len - 1];
				// Example: /sdcard/Download/game.apk ends in game.apk, which is longer than four
				// characters, so game is returned; a bare .apk or a name without the suffix falls
				// through to loadLabel.
				if (str.length() > 4
						&& (str.endsWith(".apk") || str.endsWith(".APK"))) {
					return str.subSequence(0, str.length() - 4);
				}
			}
		}
		// Also reached for an unparsed file whose name lacks the suffix; loadLabel then has no
		// ApplicationInfo and returns null.
		return loadLabel(path,context);
	}

	public final ApplicationInfo getApplicationInfo() {
		return (packageInfo == null) ? null : packageInfo.applicationInfo;
	}

	private int getLabelRes() {
		return (packageInfo == null) ? 0
				: packageInfo.applicationInfo.labelRes;
	}

	public final String getPackageName() {
		return (packageInfo == null) ? null : packageInfo.packageName;
	}

	public final String getPath() {
		return path;
	}

	public final long getFileSize() {
		// File.length gives 0 for a missing file, so no exception reaches the caller.
		return new File(path).length();
	}

	@Override
	public final void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	@Override
	public final boolean isChecked() {
		return this.checked;
	}
	
	public final long getCreateTime() {	
		if(this.cachedTime != 0) {
			return cachedTime;
		}
		
		File apkFile = new File(path);
		
		Date createdDate = null;
		if(apkFile.exists()) {
			createdDate = new Date(apkFile.lastModified());
		}
		
		if(createdDate != null) {
			cachedTime = createdDate.getTime();
		}

		return this.cachedTime;
	}


	public final int getStatus() {
		return  this.status;
	}
	
	public final void setStatus(int status) {
		this.status = status;
	}
	
	public final int getFlags() {
		return this.flags;
	}
	
	public final void markFlagged() {
		// Replaces the whole flag word with 4 rather than adding a bit, so any earlier flags value
		// is lost.
		this.flags = 4;
	}
	
	
    public final Drawable loadIcon(String srcFilePath, Context c) {
        Drawable icon = null;
        
        try{
        // Without package info the app's default icon resource is used and the archive is never
        // opened.
        if(packageInfo == null){
            icon = c.getResources().getDrawable(R.drawable.ic_default_app);
        } else {
            final File sourceFile = new File(srcFilePath);
            PackageParser packageParser = new PackageParser();
            final DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            // Parses the archive again, separately from packageInfo, to read its icon resource id.
            PackageParser.Package mPkg = packageParser.parsePackage(sourceFile, 0, false);
            ApplicationInfo appInfo = mPkg.applicationInfo;
            // load the icon from the archive's own resources
            Resources pRes = c.getResources();
            // An AssetManager pointed at the archive lets resource ids from that APK resolve
            // although it is not installed; display metrics and configuration come from the caller
            // so density-specific resources are picked.
            AssetManager assmgr = new AssetManager();
            assmgr.addAssetPath(srcFilePath);
            @SuppressWarnings("deprecation")
            Resources res = new Resources(assmgr, pRes.getDisplayMetrics(), pRes.getConfiguration());
            if (appInfo.icon != 0) {
                icon = res.getDrawable(appInfo.icon);
            } else {
                icon = Resources.getSystem().getDrawable(
                        android.R.drawable.sym_def_app_icon);
            }
        }
        } catch(Exception e){
        }
        // Null when parsing or resource lookup throws, since the catch leaves icon unset.
        return icon;
    }
    
 	private CharSequence loadLabel(String path, Context c){
 		CharSequence labelTemp = null;
 		String packageArchiveSource = path;
 		// Same archive-backed Resources as in loadIcon, used only when the manifest label is a
 		// resource id.
 		AssetManager assetMag = new AssetManager();
 		assetMag.addAssetPath(packageArchiveSource);
		Resources pRes = c.getResources();
		@SuppressWarnings("deprecation")
		Resources res = new Resources(assetMag, pRes.getDisplayMetrics(), pRes.getConfiguration());
		ApplicationInfo ai = getApplicationInfo();
		int labelrid = getLabelRes();
		// labelRes 0 means the label is not a resource in the archive, so the package manager
		// builds it from ApplicationInfo instead.
		if(labelrid == 0) {
			PackageManager pm = c.getPackageManager();
			ai = getApplicationInfo();
			if(ai != null)
				labelTemp = pm.getApplicationLabel(ai);
		} else { 
			try {
				labelTemp = res.getText(getLabelRes());
			} catch (Resources.NotFoundException e) {
			}catch(Exception e){
			}
		}
		// Last fallback is the ApplicationInfo name field; with no package info at all the result
		// is null.
		if (labelTemp == null && ai != null)
			labelTemp = ai.name;
		return labelTemp;
		
    }
}
