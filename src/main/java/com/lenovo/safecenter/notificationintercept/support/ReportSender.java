/*
 * Takes a package and a payload, and returns whether the report was accepted.
 */
package com.lenovo.safecenter.notificationintercept.support;

public interface ReportSender {
    boolean send(String pkg, Object mObject);
}
