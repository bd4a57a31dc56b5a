/*
 * Mutable holder for one feedback message; FeedbackStore.loadFeedbacks builds one per stored entry
 * and sorts the list by time, oldest first.
 */
package com.lenovo.safecenter.MainTab;

public final class FeedbackRecord
{
  private String content;
  private boolean read;
  private boolean received;
  /**
   * Epoch milliseconds taken from System.currentTimeMillis when the message was saved.
   */
  private long time;

  public final String getContent()
  {
    return this.content;
  }

  public final void setContent(String paramString)
  {
    this.content = paramString;
  }

  public final void setRead(boolean paramBoolean)
  {
    this.read = paramBoolean;
  }

  public final boolean isReceived()
  {
    return this.received;
  }

  public final void setReceived(boolean paramBoolean)
  {
    this.received = paramBoolean;
  }

  public final long getTime()
  {
    return this.time;
  }

  public final void setTime(long paramLong)
  {
    this.time = paramLong;
  }
}
