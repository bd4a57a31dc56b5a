/*
 * Builds a two-page swipeable screen. onCreate inflates both page layouts once into pageViews, and
 * PageAdapter hands those same View objects to the ViewPager. A page-change listener keeps the
 * CustomTabPage indicator in step with swipes, and onClick closes the activity from the back
 * button.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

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

import java.util.ArrayList;

public class WBMainActivity extends FragmentActivity implements View.OnClickListener
{

    private ViewPager           viewPager;

    private ArrayList<View>     pageViews = null;

    private CustomTabPage       tabPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.wbMain);

        View class1 = getLayoutInflater().inflate(R.layout.wbFirstPage, null);

        View class2 = getLayoutInflater().inflate(R.layout.wbSecondPage, null);

        // The list must be filled before setAdapter is called, because getCount reads its size.
        pageViews = new ArrayList<View>();

        pageViews.add(class1);
        pageViews.add(class2);

        Log.i("viewpage", "view1==" + class1);
        Log.i("viewpage", "view2==" + class2);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
          	Log.i("viewpage", "viewPager==" + viewPager);

        PageAdapter adapter = new PageAdapter();

        viewPager.setAdapter(adapter);

		((TextView) findViewById(R.id.titleText)).setText(R.string.wbTitle);
		((ImageView) findViewById(R.id.backButton)).setOnClickListener(this);

        tabPage = (CustomTabPage) findViewById(R.id.tabPage);
        tabPage.setTabNames(new int[] { R.string.wbFirstTab, R.string.wbSecondTab }, viewPager);

        // Each selected index (0 or 1) goes to moveIndicator, so the tab indicator follows the
        // shown page.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int index)
            {
                tabPage.moveIndicator(index);
            }
        });
    }


    private final class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object arg) {

            // Each page's key object is the View itself, so comparing by identity is enough.
            return v == arg;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the view from the pager; the same instance stays in pageViews and is
            // re-added later without inflating it again.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned view serves as the page key that isViewFromObject compares against.
            container.addView(pageViews.get(position),0);

            return pageViews.get(position);
        }

    }


	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Only the back button registers this listener; any other id is ignored.
		if (id == R.id.backButton)
            finish();
	}
}
