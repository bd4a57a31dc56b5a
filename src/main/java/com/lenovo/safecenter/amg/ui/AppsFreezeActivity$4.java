package com.lenovo.safecenter.amg.ui;

import android.support.v4.view.ViewPager;

/**
 * Keeps the tab strip in step with the pager: the selected page index becomes the selected tab.
 */
final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final AppsFreezeActivity activity;

    PageChangeListener(final AppsFreezeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        this.activity.tabPage.moveIndicator(position);
    }
}
