/*
 * Fetches the UrlCheckManager and calls both URL check methods with null, ignoring the results.
 */
package com.tencent.tmsecure.module.urlcheck;

import com.tencent.tmsecure.common.ManagerCreator;

public final class Proguard
{
  public final void callAllMethods()
  {
    UrlCheckManager localUrlCheckManager = ManagerCreator.getManager(UrlCheckManager.class);
    localUrlCheckManager.checkUrl(null);
    localUrlCheckManager.checkUrlEx(null);
  }
}
