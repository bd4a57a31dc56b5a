/*
 * Holds one category of junk files and a checked flag for selection; it implements Android's
 * Checkable so a list can toggle it, and sizes are read from disk again on each call.
 */
package zenderen.modulelibs.diskmgr.scan;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.Checkable;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class JunkGroup implements Checkable {
	private JunkKinds.JunkKind type = JunkKinds.JunkKind.UNKNOWN;

	/**
	 * The default is an immutable empty list; the two-argument constructor keeps the caller's own
	 * list.
	 */
	private List<File> files = Collections.emptyList();

	/**
	 * New groups start selected.
	 */
	private boolean checked = true;

	public JunkGroup() {
	}

	public JunkGroup(JunkKinds.JunkKind type, List<File> files) {
		this.type = type;
		this.files = files;
	}

	public final List<File> getFiles() {
		return files;
	}

	public final int getFileCount() {
		return files.size();
	}

	/**
	 * Sums File.length over the non-null entries; missing files add 0, so files of 100 and 250
	 * bytes plus a null entry give 350.
	 */
	public final long getTotalSize() {
		long fsize = 0;
		File tmpfile;
		for (int i = 0; i < files.size(); i++) {
			tmpfile = files.get(i);
			if (tmpfile != null)
				fsize += tmpfile.length();
		}
		return fsize;
	}

	public final String getFormattedSize(Context context) {
		return Formatter.formatFileSize(context, getTotalSize());
	}

	public final JunkKinds.JunkKind getType() {
		return type;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	public final boolean isChecked() {
		return checked;
	}

	public final void toggle() {
		this.checked = !checked;
	}
}
