/*
 * Checkable group of remnant files sharing one label: it keeps their absolute paths, a
 * comma-joined string of their storage-relative folders, and the package names they came from. The
 * total size is computed from disk on first request and cached.
 */
package zenderen.modulelibs.diskmgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import galdevio.state.Checkable2;
import zenderen.modulelibs.diskmgr.scan.FileUtils2;

public final class RemanentGroup implements Checkable2 {

	private ArrayList<String> paths = new ArrayList<String>();

	private ArrayList<String> packageNames = null;

	private String label;
	private String path;
	private long size = 0;
	boolean sizeComputed = false;
	private boolean checked = true;

	/**
	 * The list must be non-empty: every entry adds its package name, duplicates kept here, while
	 * the label comes from the last entry.
	 */
	public RemanentGroup(ArrayList<CacheDbEntry> DBItem, String AbsolutePath , String Path) {
		CacheDbEntry Item = null;
		packageNames = new ArrayList<String>();
		for (Iterator<CacheDbEntry> it = DBItem.iterator(); it.hasNext();) {
			Item = it.next();
			packageNames.add(Item.getPackageName());
		}
		label = Item.getLabel();
		path = Path;
		paths.add(AbsolutePath);
	}
//      relative path append Paths
	public final void appendFolder(String Path) {
		// e.g. a path of a followed by appendFolder(b) gives a,b.
		path = path + "," + Path;
	}

	@Override
	protected final void finalize() throws Throwable {
		this.paths.clear();
		if (this.packageNames != null) {
			this.packageNames.clear();
		}
		super.finalize();
	}

	/**
	 * Duplicate paths are ignored by a contains check.
	 */
	public final void addPath(String p) {
		if (!paths.contains(p))
			this.paths.add(p);
	}

	public final void addPackageName(String pn) {
		if (!packageNames.contains(pn))
			this.packageNames.add(pn);
	}

	public final String getLabel() {
		return this.label;
	}

	public final String getPath() {
		return this.path;
	}

	public final List<String> getPaths() {
		return this.paths;
	}

	/**
	 * Walks every path with FileUtils2.getFileSize once; paths added after this first call do not
	 * change the cached total.
	 */
	public final long getSize() {
		if (!sizeComputed) {
			long size = 0;
			File tmp;
			for (Iterator it = paths.iterator(); it.hasNext();) {
				tmp = new File((String) it.next());
				size += FileUtils2.getFileSize(tmp);
			}
			sizeComputed = true;
			this.size = size;
		}
		return this.size;
	}

	public final int getPathCount() {
		return paths.size();
	}

	@Override
	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public final boolean isChecked() {
		return this.checked;
	}

	public final void toggleChecked() {
		this.checked = (checked == true) ? false : true;
	}

}
