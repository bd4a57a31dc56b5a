/*
 * Base for one health check step: subclasses implement init, run, cancel, finish and reset, and
 * share the status, result, context and manager fields plus a helper that reports a result.
 */
package com.lenovo.safecenter.HealthCheck.model;

import android.content.Context;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.engine.HealthManager;

public abstract class CheckItem {

    public int status = 0;
    public CheckResult result = null;
    public Context context;
    public HealthManager healthManager;
    public boolean finished = false;

    /**
     * Context must be set first because the detail text is formatted through it; the result goes
     * to the healthManager argument, not to the field of the same name.
     */
    public final void addResult(String title, String titleDetail, HealthManager healthManager) {
        final CheckResult result = new CheckResult();
        result.setTitle(title);
        result.setTitleDetail(context.getString(R.string.title_detail_format, titleDetail));
        healthManager.onResult(result);
    }

    public abstract void init();

    public abstract void run();

    public abstract void cancel();

    public abstract void finish();

    public abstract void reset();
}
