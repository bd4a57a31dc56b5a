/*
 * Icon and label resolved for a uid, plus each package's label when several packages share it.
 */
package com.lenovo.safecenter.net.traffic;

import android.graphics.drawable.Drawable;

public final class AppDetail {

	public Drawable icon;
	public CharSequence label;
	public CharSequence[] labels;
}
