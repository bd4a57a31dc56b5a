/*
 * Builds a ColorStateList for the float window from color resources keyed on pressed, not-pressed
 * and focused states. The Context given at construction supplies the resources each time
 * buildColorStateList runs.
 */
package com.lenovo.desktoptoast;

import android.content.Context;
import android.content.res.ColorStateList;
import com.lenovo.safecenter.R;

public final class ColorStateListBuilder {
	private Context context;
	
	public ColorStateListBuilder(Context context) {
		this.context = context;
	}
	
	public final ColorStateList buildColorStateList() {
		// ColorStateList returns the color of the first state set that matches, so the order of
		// these rows matters: pressed is checked before not-pressed, and each row pairs with the
		// color at the same index below.
		int[][] mFloatwindowState = { { android.R.attr.state_pressed }, 
				{ -android.R.attr.state_pressed },
				{ android.R.attr.state_focused } };

		int mFloatwindowPressedColor = context.getResources().getColor(R.color.floatwindow_pressed);
		int mFloatwindowUPColor = context.getResources().getColor(R.color.floatwindow_up);
		// The focused color reads the same resource as the pressed color.
		int mFloatwindowFocusedColor = context.getResources().getColor(R.color.floatwindow_pressed);

		int[] mFloatwindowColor = new int[] { mFloatwindowPressedColor,
				mFloatwindowUPColor, mFloatwindowFocusedColor };

		ColorStateList colorStateList = new ColorStateList(mFloatwindowState,
				mFloatwindowColor);
		
		return colorStateList;
	}
	
}
