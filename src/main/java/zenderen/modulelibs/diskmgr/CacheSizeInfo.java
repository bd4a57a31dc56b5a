/*
 * Mutable pair of a cache size and a package name, set and read through plain accessors.
 */
package zenderen.modulelibs.diskmgr;

public final class CacheSizeInfo {

	private String lastPackageName;
	private long   cacheSize;
	
	public final long getCacheSize() {
		return cacheSize;
	}
	
	public final void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}
	
	public final String getLastPackageName() {
		return lastPackageName;
	}
	
	public final void setLastPackageName(String lastPackageName) {
		this.lastPackageName = lastPackageName;
	}
}
