/*
 * Runs one HTTP GET on its own thread to ask for a newer app version, then reports the outcome to
 * the given Handler. A reply starting with "SUS-" goes out as a response event carrying the raw
 * text. Any other reply, including null or empty, goes out as a query exception event with no
 * payload. A null handler drops the result, and a null url ends the thread after logging without
 * sending any message.
 */
package com.lenovo.lps.sus.control;

import android.os.Handler;
import android.os.Message;
import com.lenovo.lps.sus.event.SUSEventType;
import com.lenovo.lps.sus.utils.SUSCommunication;
import com.lenovo.lps.sus.utils.SUSLogger;

public final class AppVersionQueryThread extends Thread
{
  private Handler handler = null;
  private String url = null;

  public AppVersionQueryThread(Handler handler, String url)
  {
    this.handler = handler;
    this.url = url;
  }

  @Override
  public final void run()
  {
    if (this.url == null)
    {
      SUSLogger.Log_E("SUS", "myReqAppNewVersionURL == null!!");
      return;
    }
    // The call blocks this thread until it returns, so run must never be called directly on the UI
    // thread.
    String response = new SUSCommunication().requestGet(this.url, Boolean.valueOf(true), 5000);
    Message message;
    // A valid answer starts with "SUS-"; anything else is reported as a query failure.
    if ((response != null) && (response.length() > 0) && (response.startsWith("SUS-")))
    {
      if (this.handler != null)
      {
        message = new Message();
        message.what = SUSEventType.getEventValue(SUSEventType.SUS_REQNEWAPPVERSION_RESPONE_EVENT);
        message.obj = response;
        this.handler.sendMessage(message);
      }
    }
    else
    {
      if ((response != null) && ((response == null) || (response.length() > 0)) && (!response.contains("<html>")))
        response.contains("<head>");
      if (this.handler != null)
      {
        message = new Message();
        // The failure message carries a null obj, so receivers must not read a payload from it.
        message.what = SUSEventType.getEventValue(SUSEventType.SUS_QUERY_EXCEPTION_EVENT);
        message.obj = null;
        this.handler.sendMessage(message);
      }
    }
  }
}
