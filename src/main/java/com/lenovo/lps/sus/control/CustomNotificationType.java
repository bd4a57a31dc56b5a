/*
 * Lists the kinds of custom notification; only a download manager notification is defined.
 */
package com.lenovo.lps.sus.control;

public enum CustomNotificationType
{
  SUS_CUSTOM_DOWNLOADMANAGER_NOTIFICATION
}
