/*
 * Carries no data; posting it through requestStop asks bus subscribers to stop.
 */
package com.lenovo.safecenter.notificationintercept.controller;

public final class StopEvent {
    private boolean enabled = true;
}
