package com.lenovo.anyshare;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Placeholder "more" row added after a full page of history. It has no record: getRecord, getName,
 * getFilePath, getContentType, getThumbnail and getError return null, getSize returns 0, and every
 * setter does nothing. Code that handles rows must check for this type before using the record.
 */
final class HistoryMoreItem extends ShareItem {
    
    private HistoryItemType type;
    
    public final HistoryItemType getType() {
        return type;
    }
    
    public HistoryMoreItem(HistoryItemType type) {
        super(null);
        this.type = type;
    }
    
    @Override
    public final Drawable getFootnote(Context context) {
        return null;
    }

    @Override
    public final void setMenuShown(boolean withAnimation) {
    }

    @Override
    public final void setProgress(long transferedBytes, long bytes) {
    }

    @Override
    public final void setError(boolean isReceive, TransmitError error) {
    }

    @Override
    public final ShareRecord getRecord() {
        return null;
    }

    @Override
    public final void setForeground(boolean foreground) {
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final String getFilePath() {
        return null;
    }

    @Override
    public final long getSize() {
        return 0;
    }

    @Override
    public final ContentType getContentType() {
        return null;
    }

    @Override
    public final boolean isMenuShown() {
        return false;
    }

    @Override
    public final boolean hasDateSpliter() {
        return false;
    }

    @Override
    public final Drawable getThumbnail() {
        return null;
    }

    @Override
    public final TransmitError getError() {
        return null;
    }

    @Override
    public final boolean isPaused() {
        return false;
    }

    @Override
    public final void setThumbnail(Drawable drawable) {
    }

    @Override
    public final void setPaused(boolean paused) {
    }
}
