/*
 * Measures elapsed execution time and can write timestamped lines to a debug log file, all through
 * static state. recordExecuteTimeBegin returns a millisecond timestamp that the caller later
 * passes to recordExecuteTimeEnd, which logs the difference through SUSLogger.Log_D.
 * openDebuggerLogFile only acts after SetDebuggerEnable(true). writeDebuggerLog only writes after
 * SetDebuggerLogEnable(true) has found external storage mounted. closeDebuggerLogFile ends the
 * stream.
 */
package com.lenovo.lps.sus.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

//本模块用于简易的测量执行时间
public class SUSDebugger {
    private static boolean mDebugEnable = false;
    private static boolean mDebuggerInitFlag = false;
    private static boolean mDebugLogEnable = false;
    private static File mDebuggerLogFile=null;
    private static FileOutputStream mDebuggerLogStream=null; 
    
    //取得当前时间，毫秒
    public static long recordExecuteTimeBegin()
    {
        return getCurrentTimeMillis();
    }
    
    public static void SetDebuggerEnable(boolean bEnableFlag)
    {
        mDebugEnable = bEnableFlag;
    }
    
    public static void SetDebuggerLogEnable(boolean bEnableFlag)
    {
        // Reset first, so a false argument or unmounted storage always leaves file logging off.
        mDebugLogEnable = false;
        
        if(true == bEnableFlag) {
            if(true == isSDCardValid()) {
                mDebugLogEnable = true;
            }
        }
   }
    
    public static boolean isSDCardValid()    //判断SD卡是否有效
    {    
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);    
    }
    
    //输入参数：
    //         funcname     要测量时间得函数名字
    //         oldtime      函数调用之前的时间
    public static void recordExecuteTimeEnd(String funcname, long oldtime)
    {
        long newtime = getCurrentTimeMillis();
        // For funcname "check", oldtime 1000 and newtime 1250, this logs "check:executetime=250".
        String executetime = String.format(funcname+":executetime=%d", newtime-oldtime);    
        SUSLogger.Log_D("SUS", executetime);
    }
    
    //取得当前时间，毫秒
    public static long getCurrentTimeMillis()
    {
        return System.currentTimeMillis();
    }
    
    /*  Description : open log file
     */
    public static void openDebuggerLogFile(String filename)
    {
        // Only the first call after enabling acts; the flag is set before creation, so a failed
        // open is never retried.
        if((false == mDebugEnable) || (mDebuggerInitFlag)) {
            return;
        }
        mDebuggerInitFlag = true;
        
        String mDebuggerLogFileName=filename;
        String tmpstr = null;
        
        // The filename must contain "/"; "/sdcard/sus/log.txt" gives the directory "/sdcard/sus",
        // created if missing.
        tmpstr = mDebuggerLogFileName.substring(0, mDebuggerLogFileName.lastIndexOf("/"));
        
        File logpath = new File(tmpstr);
        if(!logpath.exists()) {
            logpath.mkdirs();
        }
        
        mDebuggerLogFile = new File(mDebuggerLogFileName);
        if(mDebuggerLogFile.exists())
        {
            // An old file is removed so each session starts empty, even though the stream below
            // opens in append mode.
            mDebuggerLogFile.delete();
        }
        
        try {  
            mDebuggerLogFile.createNewFile();  
            // If creation fails, the exception is swallowed and mDebuggerLogStream keeps its
            // previous value, null on a first open.
            mDebuggerLogStream = new FileOutputStream(mDebuggerLogFile, true); 
        }  
        catch (Exception localException) {  
             
        } 
        
    }
    
    public static void closeDebuggerLogFile()
    {
        // The stream reference and init flag are left as they are, so a later openDebuggerLogFile
        // returns without reopening.
        if(null != mDebuggerLogStream) {
            try {
                mDebuggerLogStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * An instance method over static state; each entry is also echoed to SUSLogger and flushed at
     * once.
     */
    public void writeDebuggerLog(String loginfo)
    {
        if(true == mDebugLogEnable) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss --- ");     
            Date currentDate = new Date(System.currentTimeMillis());  
            String currentTime  = formatter.format(currentDate);
            String tmpstr=currentTime+loginfo+"\r\n";
            SUSLogger.Log_D("SUS", "writeDebuggerLog: "+tmpstr);
            try {
                mDebuggerLogStream.write(tmpstr.getBytes());
                mDebuggerLogStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } 
        }
    }
}
