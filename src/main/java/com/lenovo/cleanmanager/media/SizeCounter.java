/*
 * Keeps a running byte total for selected items. Callers either adjust it one item at a time with
 * updateTotal or recompute it from a whole list with calculateTotal, and reset clears it. Every
 * call starts from whatever the previous call left.
 */
package com.lenovo.cleanmanager.media;

import zenderen.modulelibs.diskmgr.media.Sized;

import java.util.Iterator;
import java.util.List;

public final class SizeCounter {
    private long totalSize = 0L;

    public SizeCounter() {
        this.totalSize = 0L;
    }

    /**
     * Adds the item's size when the flag is true and subtracts it otherwise; starting from 0,
     * adding items of 100 and 250 gives 350, and then removing the 100 gives 250.
     */
    public final long updateTotal(Sized paramSized, boolean paramBoolean) {
        if (paramBoolean)
            this.totalSize = (this.totalSize + paramSized.getSize());
        else
            this.totalSize = (this.totalSize - paramSized.getSize());
        return this.totalSize;
    }

    public final void reset() {
        this.totalSize = 0L;
    }

    public final long calculateTotal(List<?> paramList) {
        this.totalSize = 0L;
        // Only the first element's type picks the path: Sized elements are summed directly,
        // SizableList elements have their item lists summed, and any other type, an empty list or
        // null leaves the total at 0.
        if ((paramList != null) && (!paramList.isEmpty())) {
            Object localObject = paramList.get(0);
            if ((localObject instanceof Sized)) {
                addSizes((List<? extends Sized>) paramList);
            } else {
                if (!(localObject instanceof SizableList))
                    return this.totalSize;

                Iterator<? extends SizableList> iterator = (Iterator<? extends SizableList>) paramList.iterator();
                while (iterator.hasNext()) {
                    SizableList localSizableList = iterator.next();
                    if (localSizableList != null)
                        addSizes(localSizableList.getItems());
                }
            }
        }
        return this.totalSize;
    }

    private void addSizes(List<? extends Sized> paramList) {
        if (paramList != null) {
            Iterator<? extends Sized> localIterator = paramList.iterator();
            while (localIterator.hasNext()) {
                Sized localSized = localIterator.next();
                this.totalSize = (this.totalSize + localSized.getSize());
            }
        }
    }

    public interface SizableList {
        List<? extends Sized> getItems();
    }
}
