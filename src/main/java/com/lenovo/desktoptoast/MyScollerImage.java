/*
 * Inflates a float-window layout into this FrameLayout and switches between two child views, a
 * primary view and an image view, by toggling their visibility. updateStateIcon picks the image
 * view's bitmap from ProcessCleaner.getConfigValue. Every method looks its children up by id on
 * each call.
 */
package com.lenovo.desktoptoast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.performance.engine.ProcessCleaner;
import com.lenovo.safecenter.R;

public class MyScollerImage extends FrameLayout {
	
	private ProcessCleaner performanceHelper;

	public MyScollerImage(Context context) {
		super(context);
		
		// Attaching the inflated layout to this view is what lets the show and update methods find
		// their children through findViewById.
		this.inflate(context, R.layout.my_scoller_image, this);
		performanceHelper = new ProcessCleaner(context);
	}
	
	/**
	 * 展示第二个子视图
	 */
	public final void showSecondaryView() {
		this.findViewById(R.id.floatwindow_primary).setVisibility(View.GONE);
		this.findViewById(R.id.floatwindow_image).setVisibility(View.VISIBLE);

	}
	
	/**
	 * 展示第一个子视图
	 */
	public final void showPrimaryView() {
		this.findViewById(R.id.floatwindow_image).setVisibility(View.GONE);
		this.findViewById(R.id.floatwindow_primary).setVisibility(View.VISIBLE);
	}
	
	public final void updateStateIcon() {
		int state = ProcessCleaner.getConfigValue();
		// Values of 90 and above get the red bitmap: 90 shows red, 89 shows the normal one. A new
		// bitmap is decoded on every call.
		if (state >= 90) {
			Bitmap mFloatwindowRedBitmap = BitmapFactory.decodeResource(this.getResources(), 
					R.drawable.floatwindow_red);
			((ImageView) this.findViewById(R.id.floatwindow_image))
					.setImageBitmap(mFloatwindowRedBitmap);
		} else {
			Bitmap mFloatwindowBitmap = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.floatwindow);
			((ImageView) this.findViewById(R.id.floatwindow_image))
					.setImageBitmap(mFloatwindowBitmap);
		}
	}
}
