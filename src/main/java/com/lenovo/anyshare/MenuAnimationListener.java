package com.lenovo.anyshare;

import android.view.animation.Animation;

import com.lenovo.anyshare.history.HistoryFragment;

final class MenuAnimationListener implements Animation.AnimationListener {
    final ItemRemoveAnimation fragment;
    
    MenuAnimationListener(ItemRemoveAnimation fragment){
        this.fragment = fragment;
    }
    
    @Override    
    public final void onAnimationEnd(Animation animation) {
        // Removal is posted to the list view with a 5 ms delay instead of running inside the
        // animation callback.
        HistoryFragment.getListView(fragment.historyFragment).postDelayed(new RefreshRunnable(this), 5L);
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
    
    @Override    
    public final void onAnimationStart(Animation animation) {
    }
}
