/*
 * Holds the media pager's pages as lazy values, audio at index 0 and video at index 1, and hands
 * them out by position. Each slot's create() constructs its page with the stored context, and
 * getPage calls get() on the slot.
 */
package com.lenovo.cleanmanager.media;

import android.content.Context;

import com.lenovo.cleanmanager.ui.LazyValue;

import java.util.ArrayList;

public final class MediaPageList {
    private ArrayList<LazyValue<MediaPage>> pages = new ArrayList();
    private Context context;

    public MediaPageList(Context paramContext) {
        context = paramContext;
        pages.add(0, new LazyValue<MediaPage>() {
            protected final MediaPage create() {
                return new AudioPage(MediaPageList.this.context);
            }
        });
        pages.add(1, new LazyValue<MediaPage>() {
            protected final MediaPage create() {
                return new VideoPage(MediaPageList.this.context);
            }
        });
        this.pages.trimToSize();
    }

    public final int getPageCount() {
        return this.pages.size();
    }

    public final MediaPage getPage(int paramInt) {
        MediaPage localMediaPage;
        // Positions outside 0 to size minus one yield null rather than throwing; with two slots,
        // getPage(2) returns null.
        if ((paramInt < 0) || (paramInt >= this.pages.size()))
            localMediaPage = null;
        else
            localMediaPage = this.pages.get(paramInt).get();
        return localMediaPage;
    }
}
