/*
 * Sends one GET to a URL on its own thread and ignores the reply. A null or empty URL is stored as
 * null, so run does nothing.
 */
package com.lenovo.lps.sus.control;

import com.lenovo.lps.sus.utils.SUSCommunication;

public final class BackgroundUrlThread extends Thread
{
  private String url = null;

  public BackgroundUrlThread(String requestUrl)
  {
    if ((requestUrl == null) || (requestUrl.length() <= 0))
    {
      url = null;
      return;
    }
    url = requestUrl;
  }

  @Override
  public final void run()
  {
    if ((url != null) && (url.length() > 0))
      new SUSCommunication().requestGet(url, Boolean.valueOf(false), 5000);
  }
}
