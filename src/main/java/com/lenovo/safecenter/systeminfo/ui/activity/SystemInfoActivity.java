/*
 * Shows two inflated layouts in a ViewPager, with a tab strip kept in step with the pager.
 * onCreate inflates both pages once, installs an adapter over that fixed list, gives the pager and
 * tab names to the tab strip, and moves the strip's indicator whenever a page is selected. The
 * back button finishes the activity.
 */
package com.lenovo.safecenter.systeminfo.ui.activity;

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

public class SystemInfoActivity extends FragmentActivity implements
        View.OnClickListener {
    /** 
     * @Fields : viewPager 滑块组件
     */ 
    private ViewPager viewPager;
    /** 
     * @Fields : tabPage 选项卡 
     */ 
    private CustomTabPage tabPage;
    /** 
     * @Fields : pageViews 视图集合 
     */ 
    private ArrayList<View> pageViews = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_info);
        View view1 = getLayoutInflater().inflate(R.layout.system_info_first_page, null);
        View view2 = getLayoutInflater().inflate(R.layout.system_info_second_page, null);
        // Page order is fixed here: index 0 is the first page and 1 the second, matching the tab
        // names below.
        pageViews = new ArrayList<View>();
        pageViews.add(view1);
        pageViews.add(view2);
        Log.i("viewpage", "view1==" + view1);
        Log.i("viewpage", "view2==" + view2);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        Log.i("viewpage", "viewPager==" + viewPager);
        viewPager.setAdapter(new PageAdapter());
        /** 标题 */
        TextView txtTitle = (TextView) findViewById(R.id.title_text);
        txtTitle.setText(R.string.system_info_title);
        /** 返回 */
        ImageView imgScan = (ImageView) findViewById(R.id.back_button);
        imgScan.setOnClickListener(this);
        tabPage = (CustomTabPage) findViewById(R.id.tab_page);

        // Names are given in page order, so tab i corresponds to page i.
        tabPage.setTabNames(new int[] { R.string.info_tab_first,
                R.string.info_tab_second }, viewPager);
        // Keeps the tab indicator in step when the user swipes between pages.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                tabPage.moveIndicator(position);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_button) {
            finish();
        }
    }

    /** 
      *  滑块页面视图PagerAdapter适配器 
      */ 
    private final class PageAdapter extends PagerAdapter {
        @Override
        public final int getCount() {
            // Always 2, the number of pages added in onCreate.
            return pageViews.size();
        }

        @Override
        public final boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return v == obj;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, // 容器，位置，对象
                Object object) {
            // Removes the view so that it can be added again later; each page view is inflated
            // only once and reused.
            container.removeView(pageViews.get(position));
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) { // 容器，位置
            // A view that still has a parent cannot be added again, which is why destroyItem must
            // remove it first.
            container.addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    }
}
