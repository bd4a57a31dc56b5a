/*
 * Mutable holder with public fields that pairs a label with a timestamp and a count; it has no
 * behaviour.
 */
package com.lenovo.safecenter.notificationintercept.data;

public final class TimedLabel {
    public long timestamp;
    public String label;
    public int count;
}
