/*
 * Links one master CheckBox to a set of Checkable items, given either as a flat list or as a list
 * of CheckableProviders. CheckCounter keeps a checked count against a total, clamped between 0 and
 * that total. Touching the master box flips every item and the count together, then notifies the
 * listener. Changes made to single items reach the counter only through setAllChecked, and the
 * master box is synced from the counter only when updateCheckBox is called.
 */
package com.lenovo.cleanmanager.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CheckBoxGroup {
    private CheckBox checkBox;
    private List<? extends CheckableProvider> providers = null;
    private OnGroupCheckedChangeListener listener;

    /**
     * Shared by the touch listener, setItems and callers through getCounter; its methods lock on
     * the counter itself.
     */
    CheckCounter counter = new CheckCounter();

    public CheckBoxGroup(CheckBox checkBox, List<?> items) {
        this.checkBox = checkBox;
        this.checkBox.setOnTouchListener(new ToggleTouchListener());
        setItems(items);
    }

    /**
     * Records one item change rather than all of them: true adds one to the count, false takes one
     * away. Neither the items nor the master box are changed here.
     */
    public final void setAllChecked(boolean checked) {
        counter.onItemChanged(checked);
    }

    /**
     * The master box is checked only when the count equals a non-zero total.
     */
    public final void updateCheckBox() {
        checkBox.setChecked(counter.isAllChecked());
    }

    public final void setOnGroupCheckedChangeListener(OnGroupCheckedChangeListener listener) {
        this.listener = listener;
    }

    public final CheckCounter getCounter() {
        return counter;
    }

    public final void setItems(List<?> objects) {
        // A null or empty list returns at once and keeps the previous providers and counts.
        if (objects == null || objects.isEmpty()) {
            return;
        }

        List<ListWrapper> localProviders = null;
        // The first element alone decides the kind. A Checkable first element makes the whole list
        // one ListWrapper; a CheckableProvider first element makes the list the providers. Any
        // other first element leaves providers null, so the total becomes 0.
        Object checkable = objects.get(0);

        if (checkable instanceof Checkable) {
            List<? extends Checkable> items = (List<? extends Checkable>) objects;
            localProviders = new ArrayList<ListWrapper>(1);
            localProviders.add(new ListWrapper(items));
        } else if (checkable instanceof CheckableProvider) {
            localProviders = (List<ListWrapper>) objects;
        }

        providers = localProviders;

        CheckCounter localCounter = counter;
        
        // One-element array used as a mutable sum, since the callback receives its argument by
        // value.
        Integer[] intValue = new Integer[1];
        intValue[0] = 0;
        
        ListCallback<Integer[]> forListcallback = new ListCallback<Integer[]>() {
            @Override
            public final void apply(List<? extends Checkable> items, Integer[] sizes) {
                sizes[0] = sizes[0].intValue() + items.size();
            }
        };
        // Adds up all list sizes. For example, providers with 3 and 2 items give a total of 5; if
        // 4 of those items are checked, the count ends at 4 and isAllChecked is false.
        forEachList(forListcallback, intValue);
        localCounter.setTotal(intValue[0].intValue());
        localCounter.reset();

        ItemCallback<CheckCounter> itemCallback = new ItemCallback<CheckCounter>() {
            @Override
            public final void accept(Checkable checkable, CheckCounter counter) {
                if (checkable.isChecked()) {
                    counter.onItemChanged(true);
                }
            }
        };
        forEachItem(itemCallback, counter);
    }

    /**
     * Visits each non-null item of each non-null list from each non-null provider, passing the
     * same object to every call.
     */
    private <T> void forEachItem(ItemCallback<T> itemCallback, T object) {
        if (providers == null || itemCallback == null) {
            return;
        }
        Iterator<? extends CheckableProvider> before = providers.iterator();

        while (before.hasNext()) {
            CheckableProvider provider = before.next();
            if (provider == null) {
                continue;
            }
            List<? extends Checkable> items = provider.getItems();
            if (items == null) {
                continue;
            }
            for (Iterator<? extends Checkable> after = items.iterator(); after.hasNext();) {
                Checkable checkable = after.next();
                if (checkable == null) {
                    continue;
                }
                itemCallback.accept(checkable, object);
            }
        }
    }

    /**
     * Same skipping rules as forEachItem, but the callback gets each whole list once.
     */
    private <T> void forEachList(ListCallback<T> callback, T object) {
        if (providers == null || callback == null) {
            return;
        }
        Iterator<? extends CheckableProvider> with = providers.iterator();
        do {
            if (!with.hasNext())
                break;
            CheckableProvider provider = with.next();
            if (provider == null) {
                continue;
            }
            List<? extends Checkable> items = provider.getItems();
            if (items == null) {
                continue;
            }
            callback.apply(items, object);
        } while (true);
    }

    public interface OnGroupCheckedChangeListener extends CompoundButton.OnCheckedChangeListener {
    }

    public interface CheckableProvider {
        List<? extends Checkable> getItems();
    }

    /**
     * Flips every item on release of a touch on the master box.
     */
    final class ToggleTouchListener implements android.view.View.OnTouchListener {
        private boolean toggling = false;

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            boolean flag = false;
            // Returning true on ACTION_UP consumes the release, so the CheckBox's own click toggle
            // does not run on top of this one. Other actions return false and reach the CheckBox
            // as usual.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                flag = true;
                // The toggling flag stops a nested touch from starting a second pass while items
                // are being set. An empty group does nothing.
                if (!toggling && providers != null && !providers.isEmpty()) {
                    toggling = true;

                    /* toggle checkbox state */
                    boolean toggle = !checkBox.isChecked();
                    checkBox.setChecked(toggle);

                    /* set item state */
                    ItemCallback<Boolean> booleanItemCallback = new ItemCallback<Boolean>() {
                        @Override
                        public final void accept(Checkable checkable, Boolean bool) {
                            // Every item counts as a change, even one already in the new state.
                            // Clamping keeps the count right: with a total of 5 and 3 checked,
                            // checking all gives 4, 5, 5, 5, 5.
                            checkable.setChecked(bool);
                            counter.onItemChanged(bool);
                        }
                    };
                    forEachItem(booleanItemCallback, toggle);

                    toggling = false;

                    if (listener != null) {
                        listener.onCheckedChanged(checkBox, toggle);
                    }
                }
            }
            return flag;
        }
    }

    /**
     * Tracks how many items are checked. increment caps the count at total and decrement floors it
     * at 0, so repeated or unmatched changes cannot push it out of range.
     */
    public final class CheckCounter {
        private int checkedCount = 0;
        private int total = 0;

        private synchronized void setTotal(int total) {
            this.total = total;
        }

        private synchronized void increment() {
            checkedCount++;
            if (checkedCount > total) {
                checkedCount = total;
            }
        }

        private synchronized void decrement() {
            checkedCount--;
            if (checkedCount < 0) {
                checkedCount = 0;
            }
        }

        private synchronized void onItemChanged(boolean checked) {
            if (checked) {
                increment();
            } else {
                decrement();
            }
        }

        public final synchronized int getCheckedCount() {
            return checkedCount;
        }

        public final synchronized boolean isAllChecked() {
            // An empty group (total 0) never counts as all checked.
            if (total != 0 && total == checkedCount) {
                return true;
            }
            return false;
        }

        public final synchronized void reset() {
            checkedCount = 0;
        }
    }

    interface ItemCallback<T> {
        public void accept(Checkable checkable, T object);
    }

    interface ListCallback<T> {
        public void apply(List<? extends Checkable> items, T object);
    }

    private final class ListWrapper implements CheckableProvider {
        private List<? extends Checkable> items;

        private ListWrapper(List<? extends Checkable> localItems) {
            items = localItems;
        }

        @Override
        public final List<? extends Checkable> getItems() {
            return items;
        }
    }
}
