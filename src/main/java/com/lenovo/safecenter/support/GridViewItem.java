/*
 * Immutable description of one laboratory tile, built by three public constructors that all pass
 * their values to one private constructor. The action constructor fills action and switchName; the
 * package constructor fills pkgName and gives no switch; the preferences constructor reads message
 * and whether a switch exists from sp once, when the tile is built. getBtn, in contrast, reads sp
 * on every call. Any field a constructor does not take stays null or false.
 */
package com.lenovo.safecenter.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

/**
 * One tile of the laboratory grid. flag 1: a built-in feature opened by action, whose switch (when
 * it has one) is the Settings.System value switchName. flag 0: an installed companion APK opened by
 * package name, whose switch is the boolean "switch" in the APK's own preferences sp.
 */
public final class GridViewItem {
	private final String title;
	private final Drawable icon;
	private final String message;
	private final boolean haveBtn;
	private final int flag;
	private final String action;
	private final String switchName;
	private final boolean pwd;
	private final String pkgName;
	private final SharedPreferences sp;

	/** A built-in feature started by action. */
	public GridViewItem(String title, Drawable icon, String message, boolean btn, int flag,
			String action, String switchName, boolean pwd) {
		// pkgName and sp stay null, so getBtn always returns false for this kind of tile.
		this(title, icon, message, btn, flag, action, switchName, pwd, null, null);
	}

	/** An installed app started by package name. */
	public GridViewItem(String title, String message, Drawable icon, String pkgName, int flag,
			boolean pwd) {
		// The arguments come in the order title, message, icon, unlike the other constructors.
		// haveBtn is false, so such a tile has no switch.
		this(title, icon, message, false, flag, null, null, pwd, pkgName, null);
	}

	/**
	 * A companion APK that keeps its switch in sp: it has a switch once it has stored one, and
	 * its description is sp's "message".
	 */
	public GridViewItem(Context context, String title, Drawable icon, SharedPreferences sp,
			String pkgName, int flag, boolean pwd) {
		// haveBtn and message are read from sp at this point; a switch stored in sp later does not
		// appear until the item is built again.
		this(title, icon, sp.getString("message", ""), sp.contains("switch"), flag, null, null, pwd,
				pkgName, sp);
	}

	private GridViewItem(String title, Drawable icon, String message, boolean haveBtn, int flag,
			String action, String switchName, boolean pwd, String pkgName, SharedPreferences sp) {
		this.title = title;
		this.icon = icon;
		this.message = message;
		this.haveBtn = haveBtn;
		this.flag = flag;
		this.action = action;
		this.switchName = switchName;
		this.pwd = pwd;
		this.pkgName = pkgName;
		this.sp = sp;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getMessage() {
		return message;
	}

	public int getFlag() {
		return flag;
	}

	public boolean isHaveBtn() {
		return haveBtn;
	}

	/** The current state of an sp switch. */
	public boolean getBtn() {
		// sp is read on every call, so the result follows changes made after construction; a tile
		// without sp reads false.
		return sp != null && sp.getBoolean("switch", false);
	}

	public String getSwitchName() {
		return switchName;
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public String getAction() {
		return action;
	}

	public boolean isPwd() {
		return pwd;
	}

	public String getPkgName() {
		return pkgName;
	}
}
