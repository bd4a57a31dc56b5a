/*
 * Value holder for one cache-database row: a label, a file path, the owning package name and a
 * size.
 */
package zenderen.modulelibs.diskmgr;

public final class CacheDbEntry {
	private String label;
	private String path;
	private String packageName;
	private long size;

	/**
	 * Leaves every field null or 0; only size and path can be set afterwards.
	 */
	public CacheDbEntry() {
		
	}
	/**
	 * Size starts at 0 for callers that fill it in later through setSize.
	 */
	public CacheDbEntry(String sLable, String sPath, String sPackagename) {
		this.label = sLable;
		this.path = sPath;
		this.packageName = sPackagename;
		this.size = 0;	
	}
	public CacheDbEntry(String sLable, String sPath, String sPackagename, long lPackagesize) {
		this.label = sLable;
		this.path = sPath;
		this.packageName = sPackagename;
		this.size = lPackagesize;
	}
	public final long getSize()
	{
		return this.size;
	}
	public final void setSize(long packagesize) {
		this.size = packagesize;
	}
	public final String getLabel()
	{
		return this.label;
	}	
	
	public final  String getPath()         
	{ 
		return this.path; 
    }
	public final void setPath(String path) {
		this.path = path;
	}
	public final String getPackageName()
	{
		return this.packageName;
	}
}
