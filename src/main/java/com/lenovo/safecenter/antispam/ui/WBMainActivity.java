/*
 * Hosts two inflated pages in a ViewPager under a CustomTabPage strip, with a title and a back
 * button that finishes the activity. The tab strip and the pager are kept in step both ways:
 * setTabNames binds the strip to the pager, and the page listener moves the strip's indicator on
 * each swipe. The "type" intent extra chooses which page opens first.
 */
package com.lenovo.safecenter.antispam.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.antispam.base.BaseFragmentActivity;
import com.lenovo.safecenter.amg.base.CustomTabPage;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;

public class WBMainActivity extends BaseFragmentActivity implements View.OnClickListener {
    CustomTabPage tabPage;
    /**
     * Holds the same two page views for the activity's lifetime; the adapter adds and removes
     * these exact objects, so each view is in the pager at most once.
     */
    private ArrayList<View> pages = null;
    private ViewPager viewPager;

    public void onClick(View view) {
        if (view.getId() == R.id.backButton) {
            finish();
        }
    }

    /**
     * The "type" extra picks the starting tab and defaults to 0, the first tab. The tab strip is
     * bound to viewPager by setTabNames, and the page listener moves the strip when the user swipes.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wbMainActivity);
        ActivityUtil.setPaddingAsStatusBarHeight(this, R.id.titleBar);
        View firstPage = getLayoutInflater().inflate(R.layout.firstPage, null);
        View secondPage = getLayoutInflater().inflate(R.layout.secondPage, null);
        this.pages = new ArrayList();
        this.pages.add(firstPage);
        this.pages.add(secondPage);
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.viewPager.setAdapter(new PagePagerAdapter());
        // Keep the tab strip in step with the swiped page.
        this.viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public final void onPageSelected(int position) {
                WBMainActivity.this.tabPage.moveIndicator(position);
            }
        });
        ((TextView) findViewById(R.id.titleText)).setText(R.string.blackListTitle);
        ((ImageView) findViewById(R.id.backButton)).setOnClickListener(this);
        // tabPage is assigned before setCurrentItem, which can fire onPageSelected and so use it.
        this.tabPage = (CustomTabPage) findViewById(R.id.tabPage);
        this.tabPage.setTabNames(new int[]{R.string.firstTab, R.string.secondTab}, this.viewPager);
        // For example, type 1 opens on the second page with the indicator under the second tab.
        int intExtra = getIntent().getIntExtra("type", 0);
        this.tabPage.moveIndicator(intExtra);
        this.viewPager.setCurrentItem(intExtra);
    }

    private final class PagePagerAdapter extends PagerAdapter {
        private PagePagerAdapter() {
        }

        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            // Removes the stored view so a later instantiateItem can add the same view back
            // without it already having a parent.
            viewGroup.removeView((View) WBMainActivity.this.pages.get(position));
        }

        public final int getCount() {
            return WBMainActivity.this.pages.size();
        }

        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // The view itself is returned as the page key, which isViewFromObject relies on.
            viewGroup.addView((View) WBMainActivity.this.pages.get(position), 0);
            return WBMainActivity.this.pages.get(position);
        }

        public final boolean isViewFromObject(View view, Object object) {
            // Compares by identity because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }
    }
}
