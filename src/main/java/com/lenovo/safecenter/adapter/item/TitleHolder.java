/*
 * Wraps a single public, mutable title string.
 */
package com.lenovo.safecenter.adapter.item;

public final class TitleHolder {
    public String title;

    public TitleHolder(String title) {
        this.title = title;
    }
}
