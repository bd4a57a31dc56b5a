package com.lenovo.anyshare;

import com.lenovo.anyshare.history.HistoryFragment;

final class RefreshRunnable implements Runnable {
    final MenuAnimationListener listener;
    
    RefreshRunnable(MenuAnimationListener listener) {
        this.listener = listener;
    }
    
    @Override    
    public final void run() {
        // Remove first, so that isEmpty reflects the removal when the has-content state is
        // updated.
        HistoryFragment.getAdapter(listener.fragment.historyFragment).remove(listener.fragment.itemView.getShareItem());
        listener.fragment.historyFragment.setHasContent(!HistoryFragment.getAdapter(listener.fragment.historyFragment).isEmpty());
    }
}
