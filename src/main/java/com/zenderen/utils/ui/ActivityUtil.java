/*
 * configureStatusBarStyle lets the layout extend under a transparent status bar;
 * setPaddingAsStatusBarHeight then pushes a header view down by the bar's height so its content
 * stays visible.
 */
package com.zenderen.utils.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screens drawn under a transparent status bar: the status bar is made transparent and the
 * header view is padded by the status bar's height.
 */
public final class ActivityUtil {

	public static void configureStatusBarStyle(Activity activity) {
		Window window = activity.getWindow();
		// The translucent flag would draw a tint over the bar, so it is cleared before the
		// transparent color is set.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
		// LAYOUT_FULLSCREEN puts content under the status bar; LAYOUT_STABLE keeps the insets
		// steady when bars show or hide.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	public static void setPaddingAsStatusBarHeight(Activity activity, int viewId) {
		View view = activity.findViewById(viewId);
		if (view == null) {
			return;
		}
		int height = 0;
		// When the dimen is missing, height stays 0 and the padding is unchanged.
		int res = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (res > 0) {
			height = activity.getResources().getDimensionPixelSize(res);
		}
		// The height is added to the existing top padding, so each call adds it again.
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
				view.getPaddingRight(), view.getPaddingBottom());
	}
}
