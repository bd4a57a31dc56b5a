/*
 * A single callback that receives the deleted file's path and size; CleanDataManager keeps the
 * lists of these listeners.
 */
package com.lenovo.safecenter.cleanmanager;

/**
 * Told of a file that a clean screen deleted. Returns true when the file was one of its own
 * entries, so the screen that lists them has to be refreshed.
 */
public interface DeleteListener {
	boolean onFileDeleted(String path, long size);
}
