/*
 * Tab strip for a ViewPager: bindViewPager stores the tab labels and the pager, and the first
 * onLayout builds one equally weighted TextView per label plus a bottom indicator bar sized from
 * the measured width. The geometry is computed only once, so bindViewPager must run before the
 * first layout pass. moveIndicator takes a new position, slides the indicator with a translate
 * animation and recolors the tabs. Tab clicks set the pager item directly.
 */
package com.galdevio.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomTabPage extends RelativeLayout implements View.OnClickListener {

	public int width = 1;

	/**
	 * Each tab slot is width/tabCount pixels wide. The indicator gets 8 tenths of a slot, with one
	 * tenth of spacing on each side.
	 */
	public int tabWidth = 1;
	public int tabSpacing = 1;

	private String[] tabNames = null;
	/**
	 * Starts at 1 so onLayout can divide by it even if bindViewPager was never called.
	 */
	private int tabCount = 1;

	private LinearLayout tabContainer;
	private TextView currentTab;
	private LinearLayout.LayoutParams tabParams;

	private List<TextView> tabViews;

	private ImageView indicator;
	private RelativeLayout.LayoutParams indicatorParams;

	private ViewPager viewPager;

	private boolean initialized = false;

	private int currentPosition = 0;
	private int lastPosition = 0;

	public CustomTabPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTabPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void bindViewPager(int[] tabNames, ViewPager viewRes) {
		String[] strNames = new String[tabNames.length];
		for (int i = 0; i < tabNames.length; i++) {
			strNames[i] = getContext().getString(tabNames[i]);
		}
		this.tabNames = strNames;
		this.viewPager = viewRes;
		this.tabCount = strNames.length;
	}

	private static int getResourceId(Context context, String fileType,
			String fileName) {
		return context.getResources().getIdentifier(fileName, fileType,
				context.getPackageName());
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.width = getWidth();
		if (!this.initialized) {
			this.initialized = true;
			// Uses integer math. With a width of 1080 and 3 tabs: 1080/3=360, 360/10=36 and
			// 36*8=288, giving a 288 px indicator, 36 px spacing and slots of 36+288+36=360.
			this.tabWidth = this.width / this.tabCount / 10 * 8;
			this.tabSpacing = this.width / this.tabCount / 10;
			this.tabViews = new ArrayList<TextView>();

			this.tabContainer = new LinearLayout(getContext());
			this.tabContainer.setOrientation(LinearLayout.HORIZONTAL);
			this.tabContainer.setWeightSum(tabCount);
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
					-1, -1);
			addView(this.tabContainer, p1);

			this.tabParams = new LinearLayout.LayoutParams(-1, -1);
			this.tabParams.weight = 1.0F;
			if (tabNames != null) {
				for (String str : tabNames) {
					currentTab = new TextView(getContext());
					currentTab.setText(str);
					currentTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
					currentTab.setTextColor(0xffffffff);
					currentTab.setGravity(Gravity.CENTER);
					tabContainer.addView(currentTab, tabParams);
					currentTab.setClickable(true);
					currentTab.setOnClickListener(this);
					tabViews.add(currentTab);
				}
			}
			// The indicator height is 4dp converted to pixels for the current display density.
			int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					4F, this.getResources()
							.getDisplayMetrics());

			Log.i("ydp", "w =" + w);
			
			indicator = new ImageView(getContext());
			indicator.setBackgroundResource(getResourceId(getContext(),
					"drawable", "tab_select"));
			indicatorParams = new RelativeLayout.LayoutParams(this.tabWidth, w);
			indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			indicatorParams.leftMargin = this.tabSpacing;
			addView(indicator, indicatorParams);
			setBackgroundResource(getResourceId(getContext(), "drawable",
					"tab_normal"));

			if (this.viewPager != null) {
				if (this.viewPager.getCurrentItem() != 0) {
					// Starts the indicator under the pager's current item. With the numbers above,
					// item 2 gives 36 + 2*360 = 756.
					indicatorParams.leftMargin = this.tabSpacing
							+ this.viewPager.getCurrentItem()
							* (this.tabSpacing * 2 + this.tabWidth);
				}

				highlightTab(this.viewPager.getCurrentItem());
			}

		}
	}

	public final void moveIndicator(int position) {
		if (this.initialized) {
			// The margin is reset to the first slot so the translation offsets below are measured
			// from one fixed point.
			if (this.tabSpacing != this.indicatorParams.leftMargin) {
				this.indicatorParams.leftMargin = this.tabSpacing;
				updateViewLayout(this.indicator, this.indicatorParams);
			}
			lastPosition = currentPosition;
			currentPosition = position;

			// With the numbers above, moving from 0 to 1 gives start 36 and end 360. Moving back
			// from 1 to 0 gives start 396 and end 396-36-360=0.
			int start = lastPosition
					* (this.tabSpacing * 2 + this.tabWidth)
					+ this.tabSpacing;
			int end = 0;
			if (currentPosition > lastPosition) {
				end = currentPosition * (this.tabSpacing * 2 + this.tabWidth)
						+ 0;
			} else {
				end = start - this.tabSpacing
						- (lastPosition - currentPosition)
						* (this.tabSpacing * 2 + this.tabWidth);
			}
			// Fill-after keeps the indicator at the end offset once the 200 ms slide completes.
			Animation t = new TranslateAnimation(start, end, 0.0F, 0.0F);
			t.setFillAfter(true);
			t.setDuration(200L);
			this.indicator.startAnimation(t);
			highlightTab(currentPosition);
		}
	}

	public void onClick(View v) {
		// indexOf maps the clicked TextView back to its tab index, which becomes the pager item.
		this.viewPager.setCurrentItem(this.tabViews.indexOf(v));
		highlightTab(viewPager.getCurrentItem());
	}

	private void highlightTab(int currentTab) {
		for (TextView tabView : this.tabViews) {
			// Every tab gets the unselected color first, then -1 (opaque white) marks the chosen
			// tab. The index must be valid for tabViews.
			tabView.setTextColor(-8487298);
		}
		TextView tab = this.tabViews.get(currentTab);
		tab.setTextColor(-1);
	}
}
