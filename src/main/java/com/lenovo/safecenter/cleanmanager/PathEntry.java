/*
 * An immutable value. matches compares paths exactly with equals, so case and trailing separators
 * count, and size plays no part.
 */
package com.lenovo.safecenter.cleanmanager;

/**
 * A file chosen for cleaning, by its path and size.
 */
public final class PathEntry {
	private final String path;
	private final long size;

	public PathEntry(String path, long size) {
		this.path = path;
		this.size = size;
	}

	public final String getPath() {
		return path;
	}

	public final long getSize() {
		return size;
	}

	public final boolean matches(String otherPath) {
		return path.equals(otherPath);
	}
}
