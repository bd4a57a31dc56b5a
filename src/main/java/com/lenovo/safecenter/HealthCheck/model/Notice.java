/*
 * Describes one notice for the user by its NoticeType, with named int values held in a Bundle.
 */
package com.lenovo.safecenter.HealthCheck.model;

import android.os.Bundle;

public final class Notice {

    public static enum NoticeType {
        SHOW_BOOT_SPEED_PAGE, NO_SET_TRAFFIC_LIMIT, NO_SAFE_PHONE_NUMBER_PROTECT_THIEF, NO_PASSWORD_PROTECT_THIEF, KILL_VIRUS;
    }

    private NoticeType type;
    private Bundle extras = new Bundle();

    public Notice(NoticeType type) {
        this.type = type;
    }

    public final NoticeType getType() {
        return type;
    }

    public final void putInt(String key, int value) {
        extras.putInt(key, value);
    }

    /**
     * A key that was never put reads as 0, the Bundle default.
     */
    public final int getInt(String key) {
        return extras == null ? -1 : extras.getInt(key);
    }
}
