/*
 * Callback contract taking a string and an int code, with two named code constants.
 */
package com.tencent.tmsecure.module.urlcheck;

public interface IUrlMonitorCallback
{
  public static final int DES_ID_HOBBYHORSE = 1;
  public static final int DES_ID_NORMAL = 0;

  public abstract void onCallback(String paramString, int paramInt);
}
