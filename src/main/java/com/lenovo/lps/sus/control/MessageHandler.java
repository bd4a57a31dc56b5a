/*
 * Forwards each message this Handler receives on its looper thread to
 * UpdateMessageProcessor.processMessage, after the base Handler's default handling.
 */
package com.lenovo.lps.sus.control;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler
{
  final UpdateMessageProcessor delegate;

  MessageHandler(UpdateMessageProcessor delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    this.delegate.processMessage(message);
  }
}
