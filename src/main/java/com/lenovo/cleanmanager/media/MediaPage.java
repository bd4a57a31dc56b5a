/*
 * Contract for a titled page that can supply its own view for display.
 */
package com.lenovo.cleanmanager.media;

import android.view.View;

public interface MediaPage {
    public String getTitle();

    public View getView2();
}
