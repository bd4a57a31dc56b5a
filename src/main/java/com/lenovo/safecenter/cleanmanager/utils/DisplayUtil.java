/*
 * Static helpers: a dip-to-pixel conversion from the display density, and the Universal Image
 * Loader options of the photo viewer.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lenovo.safecenter.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Screen-size helpers and how the full-screen photo viewer loads its images.
 */
public final class DisplayUtil {

	public static int dipToPx(Context context, int dip) {
		// Adding 0.5 rounds to the nearest pixel before the cast truncates; e.g. 3 dip at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Kept in memory only, the placeholder while loading and on failure. */
	public static DisplayImageOptions getImageDisplayOptions() {
		// RGB_565 takes two bytes per pixel, half of ARGB_8888, and considerExifParams turns
		// photos by their EXIF orientation.
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_placeholder)
				.showImageOnFail(R.drawable.image_placeholder).cacheInMemory(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
