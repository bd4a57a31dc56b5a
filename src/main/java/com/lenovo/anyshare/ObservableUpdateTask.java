package com.lenovo.anyshare;

import com.lenovo.log.Logger;

import java.util.Observable;

/**
 * Carries an observer event to onFinished and handles it there. Any exception from onItemChanged
 * is logged and not rethrown.
 */
final class ObservableUpdateTask extends UiTask {
    final HistoryItemView itemView;
    final Observable observable;
    final Object data;
    
    ObservableUpdateTask(HistoryItemView itemView, Observable observable, Object data){
        this.itemView = itemView;
        this.observable = observable;
        this.data = data;
    }
    
    @Override
    public final void onFinished(Exception e) {
        try {
            itemView.onItemChanged(observable, data);
        } catch (Exception ee) {
            Logger.error("ItemView", ee.getMessage());
        }
    }
}
