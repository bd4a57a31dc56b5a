package zenderen.modulelibs.diskmgr;

import java.util.ArrayList;
import java.util.Iterator;

public final class PackageJunkSummary {

		private ArrayList<String> paths = new ArrayList<String>();

		private long totalSize = 0;
		private String packageName;

		private String label;


		/**
		 * Sums the sizes and collects the paths of all entries. Label and package name come from
		 * the last entry. An empty list throws, since Item stays null.
		 */
		public PackageJunkSummary(ArrayList<CacheDbEntry> DBItem) {
			CacheDbEntry Item = null;
			for (Iterator<CacheDbEntry> it = DBItem.iterator(); it.hasNext();) {
				Item = it.next();
				totalSize+= Item.getSize();
				paths.add(Item.getPath());
			}
			this.packageName = Item.getPackageName();
			this.label = Item.getLabel();
		}

		public final String getLabel() {
			return this.label;
		}
		public final ArrayList<String> getPaths() {
			return this.paths;
		}
		public final long getTotalSize() {
			return this.totalSize;
		}
	}
