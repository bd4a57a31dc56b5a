/*
 * Hosts two AutoRunPageView pages in a ViewPager, one for boot-completed receivers and one for
 * connectivity-change receivers, under a title bar whose back button finishes the activity. A
 * radio group and the pager are kept in step both ways: selecting a page checks the matching radio
 * button, and checking a button moves the pager to that page. Both pages share the package manager
 * fetched from the "galdevio_package" system service, and each starts loading its list as soon as
 * it is constructed.
 */
package com.lenovo.performancecenter.autorun;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.safecenter.R;

import galdevio.app.GaldevioActivity;
import galdevio.app.GaldevioPackageManager;

public class AutoRunActivity extends GaldevioActivity
		implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ViewPager pager;
	private RadioButton firstRadio;
	private RadioButton secondRadio;
	private AutoRunPageView bootPageView;
	private AutoRunPageView connectivityPageView;
	
	private GaldevioPackageManager packageManager;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, since features must be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.auto_run_activity);
        
        ImageView btnBack = (ImageView) findViewById(R.id.back_button);
        TextView textView1 = (TextView) findViewById(R.id.title_text);
        textView1.setText(R.string.auto_run_title);

        btnBack.setOnClickListener(this);
        
        // Each page uses this object to change component states when a row is tapped.
        packageManager = (GaldevioPackageManager) getSystemService("galdevio_package");
		
		// category 1: boot completed, category 2: connectivity change
		bootPageView = new AutoRunPageView(this, 1, packageManager);
		connectivityPageView = new AutoRunPageView(this, 2, packageManager);
		
		// List order fixes page positions: index 0 is the boot page and index 1 the connectivity
		// page, matching the numbers used in onPageSelected and onCheckedChanged.
		List<View> pageViewList =  new ArrayList<View>();
		pageViewList.add(bootPageView);
		pageViewList.add(connectivityPageView);
		
		pager = (ViewPager) this.findViewById(R.id.view_pager);
        PageAdapter mPageAdapter = new PageAdapter(pageViewList);
        pager.setAdapter(mPageAdapter);
        pager.setOnPageChangeListener(this);
        
        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.category_radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        firstRadio = (RadioButton) this.findViewById(R.id.first_radio);
        secondRadio = (RadioButton) this.findViewById(R.id.second_radio);
    }
	
    /**
     * Serves a fixed list of prebuilt views; pages are added to and removed from the pager as it
     * asks, but the views themselves are never recreated.
     */
    final class PageAdapter extends PagerAdapter {
		private List<View> pages;

		public PageAdapter(List<View> list) {
			this.pages = list;
		}

		@Override
		public final void destroyItem(View container, int position, Object object) {
			if (container instanceof ViewPager) {
				((ViewPager) container).removeView(pages.get(position));
			}
		}

		@Override
		public final void finishUpdate(View container) {
		}

		@Override
		public final int getCount() {
			return pages.size();
		}

		@Override
		public final Object instantiateItem(View container, int position) {
			// Inserts the page at child index 0 of the pager; the page view itself is returned as
			// the key that isViewFromObject compares against.
			if (container instanceof ViewPager) {
				((ViewPager) container).addView(pages.get(position), 0);
			}
			return pages.get(position);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// An identity check is enough because instantiateItem returns the page view as its own
			// key.
			return (view == object);
		}

		@Override
		public final void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public final Parcelable saveState() {
			// Nothing is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public final void startUpdate(View container) {
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_button) {
			this.finish();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
		 // Checking a radio button fires onCheckedChanged, which calls setCurrentItem on the page
		 // already shown, so the round trip stops there.
		 if(position == 0) {
			 firstRadio.setChecked(true);
         } else if(position == 1) {
        	 secondRadio.setChecked(true);
         }
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Any other id leaves the pager where it is.
		if(checkedId == R.id.first_radio) {
			pager.setCurrentItem(0);
		} else if(checkedId == R.id.second_radio) {
			pager.setCurrentItem(1);
		} 
	}
}
