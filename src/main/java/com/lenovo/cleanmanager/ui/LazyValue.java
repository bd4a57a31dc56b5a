/*
 * Creates the value on the first get() while holding the object's lock and caches it. If create()
 * returns null, it is called again on the next get().
 */
package com.lenovo.cleanmanager.ui;

/**
 *  for lazy create a single value
 * */
public abstract class LazyValue<T> {
    private T value;

    protected abstract T create();

    public final T get() {
        T value;
        synchronized (this) {
            if (this.value == null) {
                this.value = create();
            }
            value = this.value;
        }
        return value;
    }
}
