/*
 * Front for URL checks that hands each call to an impl object built in onCreate. Once isExpired
 * reports true, each check returns a fixed fallback instead of calling the impl.
 */
package com.tencent.tmsecure.module.urlcheck;

import android.content.Context;

import model.UrlCheckResult;

import com.tencent.tmsecure.common.BaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telephony.UrlCheckManagerImpl;

public final class UrlCheckManager extends BaseManager
{
  private UrlCheckManagerImpl impl;

  public final int checkApkUrl(String paramString)
  {
    if (isExpired())
      return 0;
    return this.impl.checkApkUrl(paramString);
  }

  public final UrlCheckResult checkUrl(String paramString)
  {
    // When expired, the result echoes the input URL with code 0 and an empty string.
    if (isExpired())
      return new UrlCheckResult(paramString, 0, "");
    return this.impl.checkUrl(paramString);
  }

  public final Map<String, UrlCheckResult> checkUrlEx(List<String> paramList)
  {
    if (isExpired())
      return new HashMap<>(0);
    return this.impl.checkUrlEx(paramList);
  }

  @Override
  public final void onCreate(Context paramContext)
  {
    // onCreate must run before any check call, since impl is only assigned here.
    this.impl = new UrlCheckManagerImpl();
    this.impl.onCreate(paramContext);
    setImpl(this.impl);
  }
}
