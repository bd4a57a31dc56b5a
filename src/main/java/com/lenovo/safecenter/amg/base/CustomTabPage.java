/*
 * Draws a row of tab labels over a ViewPager with a sliding indicator bar under the selected tab.
 * onLayout builds the labels and indicator once, from the width known then, so setTabNames must
 * run before the first layout; later calls change no views. Tapping a label switches the pager
 * page. moveIndicator, which does nothing before that first layout, animates the bar to a given
 * page and recolours the labels so only the selected one is white.
 */
package com.lenovo.safecenter.amg.base;

import android.content.Context;
import android.graphics.Color;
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

import com.lenovo.safecenter.R;

import java.util.ArrayList;
import java.util.List;

public class CustomTabPage extends RelativeLayout implements 	View.OnClickListener {

    /**
     * Each tab's slot is split into ten parts: one part of spacing on each side and eight for the
     * indicator, computed in onLayout.
     */
    public int tabSpacing = 1;
	public int width = 1;
	public int indicatorWidth = 1;
	
	
	private String[] tabNames = null;	
	private int tabCount = 1;
	private boolean laidOut = false;
	private List<TextView> tabViews;

	private LinearLayout tabContainer;
	private TextView tabView;
	private LinearLayout.LayoutParams itemParams;
    private RelativeLayout.LayoutParams indicatorParams;
	private ImageView indicator;
	private ViewPager viewPager;
	private int currentPosition = 0;
	private int lastPosition = 0;
	
	public CustomTabPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTabPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setTabNames(int[] tabNames, ViewPager viewPager) {
		String[] tNames = new String[tabNames.length];
		for (int i = 0; i < tabNames.length; i++) {
			tNames[i] = getContext().getString(tabNames[i]);
		}
		this.tabNames = tNames;
		this.viewPager = viewPager;
		tabCount = tNames.length;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		width = getWidth();
			if (!laidOut) {
				laidOut = true;
			    // Example: width 1080 with 3 tabs gives a 360 px slot, so indicatorWidth 288 and
			    // tabSpacing 36; integer division drops remainders, so width 1000 gives 333, then
			    // 33, then 264.
			    indicatorWidth = width / tabCount / 10 * 8;
                tabSpacing = width / tabCount / 10;
				
				tabViews = new ArrayList<TextView>();

				tabContainer = new LinearLayout(getContext());
				tabContainer.setOrientation(LinearLayout.HORIZONTAL);
				tabContainer.setWeightSum(tabCount);
				RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				addView(tabContainer, lpContainer);

				itemParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				itemParams.weight = 1.0f;

				if (tabNames != null) {
					for (String name : tabNames) {
						tabView = new TextView(getContext());
						tabView.setText(name);
						tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
						tabView.setTextColor(Color.WHITE);
						tabView.setGravity(Gravity.CENTER);
						tabContainer.addView(tabView, itemParams);
						tabView.setClickable(true);
						tabView.setOnClickListener(this);
						tabViews.add(tabView);
					}
				}

				// Indicator height is 4 dp converted to pixels for this display.
				int w = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
								.getDisplayMetrics());
				Log.i("ydp", "w =" + w);
				indicator = new ImageView(getContext());
				indicator.setBackgroundResource(R.drawable.tab_indicator);

				indicatorParams = new RelativeLayout.LayoutParams(
						indicatorWidth, w);
				indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
				indicatorParams.addRule(ALIGN_PARENT_LEFT);
				indicatorParams.leftMargin = tabSpacing;
				addView(indicator, indicatorParams);				
				this.setBackgroundResource(R.drawable.tab_background);
				
				// If the pager already shows a later page, the bar starts under it: page 2 with
				// the numbers above sits at 36 + 2 × (72 + 288) = 756.
				if (viewPager != null) {
					if (viewPager.getCurrentItem() != 0) {
						indicatorParams.leftMargin = tabSpacing + viewPager.getCurrentItem()*(tabSpacing * 2 + indicatorWidth);
					}
					updateTabColors(viewPager.getCurrentItem());
				}
			}
	}

	public final void moveIndicator(int position) {
		if (!laidOut) {
			return;
		}
		// The margin goes back to the first slot because the translation targets below are
		// measured from there.
		if (tabSpacing != indicatorParams.leftMargin) {
			indicatorParams.leftMargin = tabSpacing;
			this.updateViewLayout(indicator, indicatorParams);
		}
		lastPosition = currentPosition;
		currentPosition = position;
		int toX = 0;
		int fromX = tabSpacing + (tabSpacing * 2 + indicatorWidth) * lastPosition;
		// Example with a 360 px slot: moving from page 0 to 2 gives toX 720, placing the bar at 36
		// + 720 = 756; moving from 2 back to 1 gives toX 756 − 36 − 360 = 360.
		if (currentPosition > lastPosition) {
			toX = currentPosition * (tabSpacing * 2 + indicatorWidth);
		}else {
			toX = fromX - tabSpacing - (tabSpacing * 2 + indicatorWidth) * (lastPosition - currentPosition);
		}
		
		Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
		// Fill-after keeps the bar where the animation ends, since its layout margin stays at
		// tabSpacing.
		animation.setFillAfter(true);
		animation.setDuration(200);
		indicator.startAnimation(animation);
		
		updateTabColors(currentPosition);
	}

	@Override
	public void onClick(View v) {
		// indexOf gives the tapped label's page, and the colours follow the pager's resulting
		// current item.
		viewPager.setCurrentItem(tabViews.indexOf(v));
		updateTabColors(viewPager.getCurrentItem());
	}

	/**
	 * All labels turn grey first, then the selected one turns white; selectedItem must be a valid
	 * label index.
	 */
	private void updateTabColors(int selectedItem) {
		for (TextView item : tabViews) {
			item.setTextColor(0xff7E7E7E);
		}
		tabViews.get(selectedItem).setTextColor(Color.WHITE);
	}

}
