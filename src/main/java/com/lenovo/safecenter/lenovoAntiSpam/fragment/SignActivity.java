/*
 * Shows two inflated page layouts in a swipeable pager tied to a tab strip, with a back button
 * that closes the screen. Both views are inflated once into a list, and the inner adapter reads
 * that same list to count, add and remove pages. The list must therefore be filled before the
 * adapter is attached. A page-change listener moves the tab indicator whenever a page is selected.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.amg.base.CustomTabPage;

import java.util.ArrayList;

public class SignActivity extends FragmentActivity implements OnClickListener{

	private CustomTabPage tabPage;
	private ArrayList<View> pageViews = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitySign);

		LayoutInflater inflater = getLayoutInflater();
		View viewSign = inflater.inflate(R.layout.signPage, null);
		View viewMark = inflater.inflate(R.layout.markPage, null);
		
		pageViews = new ArrayList<View>();
		pageViews.add(viewSign);
		pageViews.add(viewMark);
				
		Log.i("viewpage", "view1=="+viewSign);
		Log.i("viewpage", "view2=="+viewMark);	
					
		ViewPager viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		Log.i("viewpage", "viewPager=="+viewPager);
		viewPager.setAdapter(new ViewPageAdapter());
		
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(R.string.signTitle);
		
		ImageView ivBack = (ImageView) findViewById(R.id.backButton);
		ivBack.setOnClickListener(this);
		
		tabPage = (CustomTabPage) findViewById(R.id.tabPage);
		tabPage.setTabNames(new int[] {R.string.signTab, R.string.markTab}, viewPager);
		// keep the tab indicator in step with the swiped page
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	tabPage.moveIndicator(position);
            }
        });
	}

	
	/**
	 * Views are reused rather than rebuilt: instantiateItem re-adds the cached view and returns it
	 * as the page key, so the identity check in isViewFromObject matches it.
	 */
	private final class ViewPageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pageViews.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the cached view at this position, the same instance that instantiateItem
			// returned as the key.
			container.removeView(pageViews.get(position));

		}
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the back button registers this listener, so any other id does nothing.
		if(id == R.id.backButton){
			finish();
		}
	}
}
