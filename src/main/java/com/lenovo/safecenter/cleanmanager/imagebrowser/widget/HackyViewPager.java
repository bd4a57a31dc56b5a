/*
 * Every touch event goes through ViewPager's interception, and an IllegalArgumentException from it
 * becomes a refusal to intercept.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the full-screen photos. A zoomed photo (PhotoViewAttacher) handles multi-touch
 * itself, and the pager then gets pointer indexes it no longer knows: such an event is not taken
 * instead of ending in IllegalArgumentException.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves this event to the child photo view, so the pager starts no
			// swipe from it.
			return false;
		}
	}
}
