/*
 * Selectable wrapper around one package's cache info, used as a checkable entry that starts out
 * checked.
 */
package zenderen.modulelibs.diskmgr;

import galdevio.state.Checkable2;
import zenderen.modulelibs.diskmgr.application.packages.PackageCacheManager;

/**
 * 一个应用程序的缓存信息项
 * 
 */
public final class CacheCheckItem
			implements
				Checkable2 {
	// 包信息
	private PackageCacheManager.PackageCacheInfo   info;
	// 是否选中
	private boolean  checked = true;

	public CacheCheckItem(PackageCacheManager.PackageCacheInfo info) {
		this.info = info;
	}

	@Override
	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public final boolean isChecked() {
		return checked;
	}

	// 切换选中状态
	public final void toggleChecked() {
		this.checked = !this.checked;
	}

	// 获取包信息
	public final PackageCacheManager.PackageCacheInfo getInfo() {
		return info;
	}
	
	/**
	 * Both getters read straight from the wrapped info, so a null info given to the constructor
	 * makes them throw NullPointerException.
	 */
	public final String getPackageName() {
		return info.packageName;
	}
	
	public final long getCacheSize() {
		return info.size;
	}
}
