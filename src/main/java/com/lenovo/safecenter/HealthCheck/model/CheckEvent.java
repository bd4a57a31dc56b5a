/*
 * Carries one health check update as a CheckEventType, an optional CheckResult, and named int and
 * boolean values kept in a Bundle, so a single class can encode every kind of update.
 */
package com.lenovo.safecenter.HealthCheck.model;

import android.os.Bundle;

/**
 * 检查事件对象
 */
public final class CheckEvent {

    public static enum CheckEventType {
        SET_PROGRESSBAR_INDETERMINATE, ON_PROGRESS_CHANGED, ON_SCORE_CHANGED, ON_STATUS_CHANGED, ON_STARTED, ON_OPERATION_TIPS_UPDATED, ON_RESULT, ON_FINISHED, ON_PACKAGE_SCAN_UPDATED;
    }

    private CheckEventType type;
    private Bundle extras = new Bundle();
    private CheckResult result = null;

    public CheckEvent(CheckEventType type) {
        this.type = type;
    }

    public final CheckResult getResult() {
        return result;
    }

    public final void setResult(CheckResult result) {
        this.result = result;
    }

    public final CheckEventType getType() {
        return type;
    }

    public final void putInt(String key, int value) {
        extras.putInt(key, value);
    }

    /**
     * A key that was never put reads as 0, the Bundle default, not -1.
     */
    public final int getInt(String key) {
        return extras == null ? -1 : extras.getInt(key);
    }

    /**
     * Flags are presence markers: only true is ever stored, and getFlag reads false for any key
     * never set.
     */
    public final void putFlag(String key) {
        extras.putBoolean(key, true);
    }

    public final boolean getFlag(String key) {
        return extras != null ? extras.getBoolean(key, false) : false;
    }
}
