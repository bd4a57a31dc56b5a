/*
 * Sends a text message through the platform SMS manager, using the newer API above SDK 3 and the
 * gsm-package one otherwise. If sending throws, it opens the messaging app prefilled with the
 * number and body instead. Both wrappers share SmsSender and split long bodies into parts.
 */
package com.tencent.tmsecure.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Log;

public abstract class SMSUtil
{
  /**
   * Builds a smsto: view intent carrying address and sms_body extras so the message can be sent
   * from the messaging app.
   */
  private static void startSmsActivity(Context paramContext, String paramString1, String paramString2)
  {
    Uri localUri = Uri.parse("smsto:" + paramString1);
    Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
    localIntent.putExtra("address", paramString1);
    localIntent.putExtra("sms_body", paramString2);
    localIntent.setType("vnd.android-dir/mms-sms");
    paramContext.startActivity(localIntent);
  }

  /**
   * The first argument is the destination number and the second the body; nothing is sent if
   * either is null. Failures in the fallback activity are swallowed, so the caller gets no signal
   * either way.
   */
  public static void sendSMS(String paramString1, String paramString2, Context paramContext)
  {
    Log.i(paramString1, String.valueOf(paramString2));
    if ((paramString1 != null) && (paramString2 != null))
    {
      SmsSender localObject;
      // SDK level 4 and up uses android.telephony.SmsManager; level 3 and below uses the
      // gsm-package class.
      if (Build.VERSION.SDK_INT > 3)
        localObject = new SmsManagerWrapper();
      else
        localObject = new GsmSmsManagerWrapper();
      try
      {
        localObject.send(paramString1, paramString2);
      }
      catch (Exception localException2)
      {
        // fall back to the system messaging app
        try
        {
          startSmsActivity(paramContext, paramString1, paramString2);
        }
        catch (Exception localException1)
        {
        }
      }
    }
  }

  static final class SmsManagerWrapper
    implements SMSUtil.SmsSender
  {
    private SmsManager manager = SmsManager.getDefault();

    public SmsManagerWrapper()
    {
    }

    @Override
    public final void send(String paramString1, String paramString2)
    {
      // A body over 70 characters, for example 100, is split by divideMessage and each part is
      // sent as its own message, with no sent or delivery intents.
      if (paramString2.length() > 70)
      {
        for (String str2 : this.manager.divideMessage(paramString2))
        {
          this.manager.sendTextMessage(paramString1, null, str2, null, null);
        }
      }
      else
      {
        String str1 = paramString2;
        this.manager.sendTextMessage(paramString1, null, str1, null, null);
      }
    }
  }

  static final class GsmSmsManagerWrapper
    implements SMSUtil.SmsSender
  {
    private android.telephony.gsm.SmsManager manager = android.telephony.gsm.SmsManager.getDefault();

    public GsmSmsManagerWrapper()
    {
    }

    @Override
    public final void send(String paramString1, String paramString2)
    {
      // Same splitting rule as SmsManagerWrapper, but through the gsm-package manager.
      if (paramString2.length() > 70)
      {
        for (String str2 : this.manager.divideMessage(paramString2))
        {
          this.manager.sendTextMessage(paramString1, null, str2, null, null);
        }
      }
      else
      {
        String str1 = paramString2;
        this.manager.sendTextMessage(paramString1, null, str1, null, null);
      }
    }
  }

  /**
   * Send contract shared by both wrappers, taking the destination number then the body.
   */
  static abstract interface SmsSender
  {
    public abstract void send(String paramString1, String paramString2);
  }
}
