package com.lenovo.safecenter.MainTab;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.message.MessageListener;
import com.lenovo.safecenter.HealthCheck.HealthEventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Entries are stored as key "time\u0001readFlag" and value "content\u0001receivedFlag".
 */
public final class FeedbackStore
  implements MessageListener
{
  private HealthEventBus healthCheckHandler;
  private SharedPreferences preferences;

  public FeedbackStore(Context paramContext)
  {
    this.preferences = paramContext.getSharedPreferences("AvatarFeedBack", 0);
    this.healthCheckHandler = HealthEventBus.getInstance(paramContext);
  }

  @Override
  public final void onMessage(String paramString1, String paramString2, String paramString3)
  {
    Log.i("devuser", " ZendeRenFeedBackUtil onReceive !! Type= " + paramString1 + " Head = " + paramString2 + " Body= " + paramString3);
    saveReceived(paramString3);
    this.healthCheckHandler.postMessage(paramString3);
  }

  public final void saveReceived(String paramString)
  {
    SharedPreferences.Editor localEditor = this.preferences.edit();
    String str1 = paramString + "\u0001" + "1";
    String str2 = System.currentTimeMillis() + "\u0001" + "0";
    localEditor.putString(str2, str1);
    localEditor.commit();
  }

  public final List<FeedbackRecord> loadFeedbacks()
  {
    Map localMap = this.preferences.getAll();
    ArrayList<FeedbackRecord> localArrayList = new ArrayList<FeedbackRecord>();
    if ((localMap != null) && (localMap.size() > 0))
    {
      SharedPreferences.Editor localEditor = this.preferences.edit();
      Iterator localIterator = localMap.entrySet().iterator();
      while (localIterator.hasNext())
      {
        Map.Entry localEntry = (Map.Entry)localIterator.next();
        FeedbackRecord localFeedbackRecord = new FeedbackRecord();
        String[] arrayOfString2 = ((String)localEntry.getValue()).split("\u0001");
        String[] arrayOfString3 = ((String)localEntry.getKey()).split("\u0001");
        if ((arrayOfString2.length == 2) && (arrayOfString3.length == 2))
        {
          localFeedbackRecord.setContent(arrayOfString2[0]);
          localFeedbackRecord.setRead("1".equals(arrayOfString3[1]));
          localFeedbackRecord.setReceived("1".equals(arrayOfString2[1]));
          localFeedbackRecord.setTime(Long.parseLong(arrayOfString3[0]));
          localArrayList.add(localFeedbackRecord);
          // mark unread entries as read
          if ("0".equals(arrayOfString3[1]))
          {
            localEditor.remove((String)localEntry.getKey());
            String str = arrayOfString3[0] + "\u0001" + "1";
            localEditor.putString(str, (String)localEntry.getValue());
          }
        }
      }
      localEditor.commit();
    }
    sortByTime(localArrayList);
    return localArrayList;
  }

  private static void sortByTime(List<FeedbackRecord> paramList)
  {
    for (int i = 0; i < paramList.size(); i++)
      for (int j = i + 1; j < paramList.size(); j++)
        if (((FeedbackRecord)paramList.get(i)).getTime() > ((FeedbackRecord)paramList.get(j)).getTime())
        {
          FeedbackRecord localFeedbackRecord = (FeedbackRecord)paramList.get(i);
          paramList.set(i, paramList.get(j));
          paramList.set(j, localFeedbackRecord);
        }
  }

  public final void saveSent(String paramString)
  {
    SharedPreferences.Editor localEditor = this.preferences.edit();
    String str1 = paramString + "\u0001" + "0";
    String str2 = System.currentTimeMillis() + "\u0001" + "1";
    localEditor.putString(str2, str1);
    localEditor.commit();
  }
}
