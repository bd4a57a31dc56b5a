package com.lenovo.anyshare;

import android.view.View;

import com.lenovo.anyshare.widget.ReverseProgressBar;

final class ProgressUpdateTask extends BackgroundTask {
    final HistoryItemView itemView;
    final int progress;
    int position;
    ShareItemView view;
    boolean stale = false;
    
    ProgressUpdateTask(HistoryItemView itemView, int progress){
        super();
        this.itemView = itemView;
        this.progress = progress;
        position = itemView.position;
        view = itemView;
    }
    
    @Override
    public final void execute() {
        // A position mismatch means the row was rebound after this update was queued.
        if (view.getPosition() != position) {
            stale = true;
        }    
    }
    
    @Override
    public final void onFinished(Exception exception) {
        ReverseProgressBar progressBar = itemView.progressBar;
        TransferStatus state = view.getShareItem().getRecord().getStatus();
        // A stale update is still applied once the status has left PROCESSING. The status is read
        // from the item currently bound to the view. COMPLETED hides the bar.
        if (!stale || state != TransferStatus.PROCESSING) {
            if (state == TransferStatus.COMPLETED) {
                itemView.progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setProgress(progress);
                itemView.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
