/*
 * Immutable value for one category row: every field is set once in the constructor and read
 * through getters, and state keeps the int the caller passed.
 */
package com.lenovo.safecenter.support;

/** One category row: an icon, an on/off state, a name and a description. */
public final class CateItem {
	private final String name;
	private final String discription;
	private final int icon;
	private final int state;

	public CateItem(String name, String discription, int icon, int state) {
		this.name = name;
		this.discription = discription;
		this.icon = icon;
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public String getDiscription() {
		return discription;
	}

	public int getIcon() {
		return icon;
	}

	public int getState() {
		return state;
	}
}
