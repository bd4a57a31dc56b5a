/*
 * Shows three pages (sms, call, contact) in a swipeable ViewPager with a tab strip, but only after
 * checking the password passed in the intent's "pwd" extra. onCreate first decides between
 * forwarding to SofeModeMain, building the pages, or closing. It fills pageViews before attaching
 * the inner adapter, which serves those views by position. A page-change listener keeps the tab
 * indicator in step with the pager.
 */
package com.lenovo.safecenter.safemode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.amg.base.CustomTabPage;
import com.lenovo.safecenter.utils.ActivityStack;
import com.lenovo.safecenter.utils.PasswordUtils;

import java.util.ArrayList;

public class SafeMainActivity extends FragmentActivity implements View.OnClickListener{
	private CustomTabPage tabPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pwd = ActivityStack.getValue("pwd", this);
		String password = getIntent().getStringExtra("pwd");

		// When the extra equals the value stored under "pwd" but checkPassword rejects it, this
		// activity closes and passes the same extra on to SofeModeMain.
		if (pwd.equals(getIntent().getStringExtra("pwd")) && !PasswordUtils.checkPassword(getApplicationContext(), password)){
			finish();
			startActivity(new Intent(SafeMainActivity.this,SofeModeMain.class).putExtra("pwd", getIntent().getStringExtra("pwd")));
		}else{
	    // Only a password that checkPassword accepts builds the screen; any other case just
	    // finishes.
	    if(PasswordUtils.checkPassword(getApplicationContext(), password)){
	    	setContentView(R.layout.safeMain);
	    	View view1 = getLayoutInflater().inflate(R.layout.smsPage, null);
	    	View view2 = getLayoutInflater().inflate(R.layout.callPage, null);
	    	View view3 = getLayoutInflater().inflate(R.layout.contactPage, null);
			// The list must be filled before the adapter is set below, because getCount and
			// instantiateItem read it.
			pageViews = new ArrayList<View>();    	
	    	pageViews.add(view1);
	    	pageViews.add(view2);
	    	pageViews.add(view3);
	    	
	    	Log.i("viewpage", "view1=="+view1);
	    	Log.i("viewpage", "view2=="+view2);
			viewPager = (ViewPager)findViewById(R.id.viewPager); 
			Log.i("viewpage", "viewPager=="+viewPager);
			viewPager.setAdapter(new ViewPagerAdapter());
			TextView txt_top = (TextView) findViewById(R.id.topTitle);
			txt_top.setText(R.string.safeMainTitle);
			
			ImageView imageView = (ImageView)findViewById(R.id.backButton);
			imageView.setOnClickListener(this);
			
			tabPage = (CustomTabPage) findViewById(R.id.tabPage); 
			int[] tabNames = new int[]{
					R.string.smsTab, R.string.callTab,R.string.contactTab};

			tabPage.setTabNames(tabNames,
					viewPager);
			// Swipes move the tab indicator to the newly selected position.
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

				public void onPageSelected(int position) {
					tabPage.moveIndicator(position);
				}
				
			});
			// Select the page matching the requested type: 0 sms, 1 call, 2 contact
			String type = getIntent().getStringExtra("Type");
			// A missing "Type" opens the sms page; an unrecognised value leaves the pager on its
			// default item.
			if(type!=null){
				if(type.equals("call")){
					viewPager.setCurrentItem(1);
				}else if(type.equals("sms")){
					viewPager.setCurrentItem(0);
				}else if(type.equals("contact")){
					viewPager.setCurrentItem(2);
				}
			}else{
				viewPager.setCurrentItem(0);
			}

	    	
	    }else{
	    	finish();
	    }
		}		
		
	}
	private ArrayList<View> pageViews=null;
	private ViewPager viewPager;
	
	/**
	 * Each page's key object is its View itself, so isViewFromObject can compare by identity.
	 */
	private final class ViewPagerAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			return pageViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			
			// Removes the same View that instantiateItem added, so it can be added again when the
			// page returns.
			container.removeView(pageViews.get(position));
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
			// The back arrow in the title bar closes the activity.
			case R.id.backButton:{
				finish();
			}break;
		}
	}
}
