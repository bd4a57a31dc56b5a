/*
 * Runs shell logcat commands through ScriptHelper to clear the log, redirect it to a file, or dump
 * it to a cache file. filter reads the dump back and keeps the lines that contain any given
 * keyword. filter is synchronized because every call reuses the same cache file.
 */
package com.tencent.tmsecure.utils;

import com.tencent.tmsecure.common.TMSApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import telephony.FileHelper;

public final class Logcat
{
  private static final String LOGCAT_BUFFER = "logcat";

  public static void clear()
  {
    ScriptHelper.runScript(new String[] { "logcat -c" });
  }

  /**
   * The first argument is the tag for the -s filter at info priority, the second is the -v format
   * option (time when null), and the rest are keywords. The list comes back empty if the dump file
   * is missing or unreadable.
   */
  public static synchronized ArrayList<String> filter(String paramString1, String paramString2, String... paramArrayOfString)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    File localFile = new File(TMSApplication.getApplicaionContext().getCacheDir(), "logcat");
    // The file is reset before the dump so lines from an earlier call are not read back.
    FileHelper.resetFile(localFile);
    String str1 = (paramString2 == null) ? "-v time" : paramString2;
    // With tag Foo and a null format this builds "logcat -d -v time -f <cache>/logcat -s Foo:I";
    // -d makes logcat dump and exit rather than stream.
    String str2 = String.format("%s -d %s -f %s -s %s:I", "logcat", str1, localFile.getAbsolutePath(), paramString1);
    ScriptHelper.runScript(localStringBuilder, new String[] { str2, "chmod 777 " + localFile.getAbsolutePath() });
    // give the logcat dump time to be written
    try
    {
      Thread.sleep(500L);
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
    ArrayList<String> localArrayList1 = new ArrayList<>();
    if ((localFile.exists()) && (localFile.canRead()))
    {
      ArrayList<String> localArrayList2 = new ArrayList<>();
      DataInputStream localDataInputStream = null;
      try
      {
        localDataInputStream = new DataInputStream(new FileInputStream(localFile));
        while (true)
        {
          String str3 = localDataInputStream.readLine();
          if (str3 == null)
            break;
          localArrayList2.add(str3);
        }
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localFileNotFoundException.printStackTrace();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
      finally
      {
        if (localDataInputStream != null)
        {
          try
          {
            localDataInputStream.close();
          }
          catch (IOException localIOException2)
          {
            localIOException2.printStackTrace();
          }
        }
      }
      // A line is added once, at its first matching keyword, so overlapping keywords cause no
      // duplicates; with no keywords nothing is kept.
      for (String str4 : localArrayList2)
      {
        for (String str5 : paramArrayOfString)
        {
          if (str4.contains(str5))
          {
            localArrayList1.add(str4);
            break;
          }
        }
      }
    }
    return localArrayList1;
  }

  /**
   * Without -d, logcat keeps streaming into the given file instead of dumping and exiting.
   */
  public static void redirect(File paramFile)
  {
    String[] arrayOfString = new String[1];
    arrayOfString[0] = ("logcat -f " + paramFile.toString());
    ScriptHelper.runScript(arrayOfString);
  }
}
