/*
 * Single-method contract that turns a file into an int verdict; ScanCollector passes it to
 * JunkKinds.
 */
package zenderen.modulelibs.diskmgr.scan;

import java.io.File;

public interface JunkFilter {
	public abstract int evaluate(File file);
}
