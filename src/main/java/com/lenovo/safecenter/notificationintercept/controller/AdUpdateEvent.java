/*
 * Immutable value that AdblockerController.postUpdate builds for each scanned app, carrying the
 * icons and labels from the scanner and its position in the scan. DefaultNotifyCleaner passes i +
 * 1 and the app count, so cur runs from 1 to count.
 */
package com.lenovo.safecenter.notificationintercept.controller;

import com.lenovo.safecenter.notificationintercept.data.AnimationFrames;

/**
 * One step of the ad-plugin scan, posted by postUpdate: the icons around the app being scanned,
 * its position (1-based) and the number of apps to scan.
 */
public final class AdUpdateEvent {
    private final AnimationFrames frames;
    private final int cur;
    private final int count;

    public AdUpdateEvent(AnimationFrames frames, int cur, int count) {
        this.frames = frames;
        this.cur = cur;
        this.count = count;
    }

    /**
     * Icons of up to two apps on either side, null at the ends of the list, plus the current app's
     * label and package.
     */
    public final AnimationFrames getAppIcon() {
        return frames;
    }

    /** The position of the app being scanned. */
    public final int getAppName() {
        return cur;
    }

    /** The number of apps to scan. */
    public final int getProgress() {
        return count;
    }
}
