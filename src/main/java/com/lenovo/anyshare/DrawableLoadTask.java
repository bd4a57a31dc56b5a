package com.lenovo.anyshare;

import android.graphics.drawable.Drawable;

/**
 * Loads the row thumbnail: receive rows use getThumbnailDrawable, send rows use loadIconDrawable.
 */
final class DrawableLoadTask extends BackgroundTask {
    Drawable drawable = null;
    final HistoryItemView itemView;
    int position;
    ShareItemView view;
    boolean stale;

    DrawableLoadTask(HistoryItemView paramHistoryItemView) {
        itemView = paramHistoryItemView;
        position = itemView.position;
        view = itemView;
        stale = false;
    }

    @Override
    public final void execute() {
        // The position was captured at construction. A mismatch means setPosition was called for
        // another row since, so loading is skipped.
        if (view.getPosition() != position) {
            stale = true;
            return;
        }

        if (itemView.item.getRecord().getDirection() == TransferDirection.RECEIVE) {
            drawable = itemView.getThumbnailDrawable(
                           itemView.context, itemView.item,
                           itemView.thumbnailWidth,
                           itemView.thumbnailWidth);
        } else {
            drawable = itemView.loadIconDrawable(
                           itemView.context, itemView.item,
                           itemView.thumbnailWidth,
                           itemView.thumbnailWidth);
        }
    }

    @Override
    public final void onFinished(Exception exception) {
        // A null result still applies the thumbnail the item already holds, then refreshes the
        // footnote.
        if (!stale) {
            if (drawable != null) {
                itemView.item.setThumbnail(drawable);
            }
            itemView.thumbnailView.setImageDrawable(itemView.item.getThumbnail());
            itemView.setThumbnailImage(
                itemView.context, itemView.thumbnailFootnoteView,
                itemView.item);
        }
    }
}
