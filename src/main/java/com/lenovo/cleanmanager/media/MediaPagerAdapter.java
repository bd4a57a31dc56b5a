/*
 * Feeds the audio and video pages to a ViewPager. It builds a MediaPageList from the pager's
 * context. For each position, instantiateItem asks that page for its view, adds it to the
 * container and returns the view itself as the page key. That lets isViewFromObject match by
 * equality and destroyItem remove the page by casting the key back to a view.
 */
package com.lenovo.cleanmanager.media;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public final class MediaPagerAdapter extends PagerAdapter {
    private final ViewPager viewPager;
    private MediaPageList pageList;

    public MediaPagerAdapter(ViewPager paramViewPager) {
        viewPager = paramViewPager;
        pageList = new MediaPageList(viewPager.getContext());
    }

    public final int getCount() {
        return this.pageList.getPageCount();
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public final void finishUpdate(ViewGroup container) {
    }

    public final Object instantiateItem(ViewGroup container, int paramInt) {
        MediaPage localMediaPage = pageList.getPage(paramInt);
        View localView = localMediaPage.getView2();
        container.addView(localView, 0);
        return localView;
    }

    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    public final CharSequence getPageTitle(int position) {
        return pageList.getPage(position).getTitle();
    }
}
