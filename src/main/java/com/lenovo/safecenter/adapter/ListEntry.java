/*
 * Plain data for one TextListAdapter row; a null subtitle or note hides its view.
 */
package com.lenovo.safecenter.adapter;

public final class ListEntry {
	public String title;
	public String subtitle;
	public String note;
}
