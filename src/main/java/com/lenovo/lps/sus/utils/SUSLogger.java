/*
 * A static logging front end that sends messages to Android's Log and, optionally, to a single log
 * file. Log_D, Log_E and Log_V do nothing until setLoggerEnableFlag(true). Each then logs through
 * android.util.Log and hands a level-prefixed copy to writeLogToFile. File output also needs
 * setWriteLogFileEnableFlag(true) and an earlier openLogFile, which only acts while logging is
 * enabled and only on its first call.
 */
package com.lenovo.lps.sus.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

// 写Debug日志模块。
public final class SUSLogger {
    private static boolean mLoggerEnable = false;
    private static boolean mWriteLogFileEnable = false;
    
    private static boolean mLoggerInitFlag = false;
    private static File mLogFile=null;
    private static FileOutputStream mLogStream = null;
    
    public static void setLoggerEnableFlag(boolean flag) {
        mLoggerEnable = flag;
    }
    
    public static void setWriteLogFileEnableFlag(boolean flag) {
        mWriteLogFileEnable = flag;
    }
    
    
    public static String getFileName2LineNum()
    {
        
        StackTraceElement ste = new Throwable()
            .getStackTrace()[1];
            
        return ste.getFileName() + ": Line "
            + ste.getLineNumber();
    }
    
    public static void openLogFile(String filename)
    {
        // The init flag is set before the file is created, so later calls return even if this one
        // fails.
        if((false == mLoggerEnable) || (mLoggerInitFlag)) {
            return;
        }
        mLoggerInitFlag = true;
        
        String mLogFileName=filename;
        String tmpstr = null;
        
        // The filename must contain "/", since the text before its last "/" becomes the directory
        // to create.
        tmpstr = mLogFileName.substring(0, mLogFileName.lastIndexOf("/"));
        
        File logpath = new File(tmpstr);
        if(!logpath.exists()) {
            logpath.mkdirs();
        }
        
        mLogFile = new File(mLogFileName);
        if(mLogFile.exists())
        {
            // Deleting first makes each session start from an empty file despite the append-mode
            // stream.
            mLogFile.delete();
        }
        
        try {  
            mLogFile.createNewFile();  
            mLogStream = new FileOutputStream(mLogFile, true); 
        }  
        catch (Exception localException) {  
            // On failure mLogStream stays null, which makes writeLogToFile skip every write.
            Log.e("SUS", localException.toString());  
        }  
        
    }
    
    public static void closeLogFile()
    {
        // Neither mLogStream nor mLoggerInitFlag is cleared, so openLogFile will not open a new
        // file afterwards.
        if(null != mLogStream) {
            try {
                mLogStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    private static void writeLogToFile(String tag, String msg) {
        // Writes only when the file flag is set and openLogFile has created mLogStream.
        if(mWriteLogFileEnable && (null != mLogStream))
        {
           SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss --- ");     
           Date currentDate = new Date(System.currentTimeMillis());  
           String currentTime  = formatter.format(currentDate);
           // Each entry is the timestamp pattern, then " --- ", the message and CRLF; the tag
           // never reaches the file.
           String tmpstr=currentTime + msg+"\r\n";
           try {
               mLogStream.write(tmpstr.getBytes());
                mLogStream.flush(); 
            } catch (IOException e) {
                e.printStackTrace();
            }    
        }
    }
    
    /**
     * Debug, detail
     * 
     * @param tag
     * @param msg
     */
    public static void Log_D(String tag, String msg) {
        if (mLoggerEnable) {
            Log.d(tag, msg);
            // The "d-", "e-" and "v-" prefixes mark the level in the file, which otherwise has no
            // level column.
            writeLogToFile(tag, "d-"+msg);
        }
    }
    
    public static void Log_E(String tag, String msg) {
        if (mLoggerEnable)  {
            Log.e(tag, msg);
            writeLogToFile(tag, "e-"+msg);
        }
    }
    
    public static void Log_V(String tag, String msg) {
        if (mLoggerEnable) {
            Log.v(tag, msg);
            writeLogToFile(tag, "v-"+msg);
        }
    }
}
