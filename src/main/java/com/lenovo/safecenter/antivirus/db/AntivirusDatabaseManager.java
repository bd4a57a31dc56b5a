/*
 * Converts between the scan result AppScanInfo and the three stored entities VirusApp, AppInfo and
 * VirusLog. Each public method opens its own DAO on AntivirusDatabaseHelper and closes it before
 * returning, so no connection state is kept between calls. Virus apps and app infos are upserted
 * by package name: a lookup through the DAO decides whether insert or update runs. insertAppInfos
 * writes a batch inside one transaction. getVirusLogs turns the newest-first log rows into a list
 * with a header entry wherever the day changes.
 */
package com.lenovo.safecenter.antivirus.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.support.DatabaseConnection;
import com.lenovo.safecenter.antivirus.db.dao.AppInfoDao;
import com.lenovo.safecenter.antivirus.db.dao.VirusAppDao;
import com.lenovo.safecenter.antivirus.db.dao.VirusLogDao;
import com.lenovo.safecenter.antivirus.mode.AppInfo;
import com.lenovo.safecenter.antivirus.mode.AppScanInfo;
import com.lenovo.safecenter.antivirus.mode.VirusApp;
import com.lenovo.safecenter.antivirus.mode.VirusLog;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class AntivirusDatabaseManager {
  private Context context;

  public AntivirusDatabaseManager(Context context){
    this.context = context;
  }

  /**
   * Only the package name of the argument is used, and every row with that package name is
   * removed.
   */
  public final void deleteVirusApp(AppScanInfo appScanInfo) {
    VirusAppDao virusAppDao = new VirusAppDao(this.context, AntivirusDatabaseHelper.class, VirusApp.class);
    virusAppDao.deleteVirusApp(appScanInfo.packageName);

    virusAppDao.close();
  }

  /**
   * Upsert keyed on package name: with no match a new VirusApp is inserted; otherwise the first
   * match gets the three fields and is saved through VirusAppDao.update, which finds rows by
   * package name rather than by id.
   */
  public final void insertOrUpdateVirusApp(AppScanInfo appScanInfo) {
    VirusAppDao helper = new VirusAppDao(this.context, AntivirusDatabaseHelper.class, VirusApp.class);
    VirusApp mVirusApp = helper.getVirusApp(appScanInfo.packageName);
    if (mVirusApp == null) {
      mVirusApp = new VirusApp();

      mVirusApp.setVirusname(appScanInfo.virusName);
      mVirusApp.setPackagename(appScanInfo.packageName);
      mVirusApp.setDesc(appScanInfo.description);

      helper.insert(mVirusApp);
    } else {

      mVirusApp.setVirusname(appScanInfo.virusName);
      mVirusApp.setPackagename(appScanInfo.packageName);
      mVirusApp.setDesc(appScanInfo.description);

      // update is the number of rows written, and 0 when the update failed inside the DAO.
      int update=helper.update(mVirusApp);

      Log.i("yinccVirus", " insertOrUpdateVirusApp update = " + update);

    }
    helper.close();
  }

  /**
   * The DAO is closed right after getAll, and the loop works only on the returned list. Every
   * entry gets threatType 1, which is set here and not read from storage.
   */
  public final List<AppScanInfo> getVirusApps() {
    VirusAppDao helper = new VirusAppDao(this.context, AntivirusDatabaseHelper.class, VirusApp.class);
    List<VirusApp> list = helper.getAll();

    helper.close();

    ArrayList<AppScanInfo> datas = new ArrayList<AppScanInfo>();
    for (VirusApp o : list) {
      VirusApp mVirusApp = o;

      AppScanInfo appScanInfo = new AppScanInfo();
      appScanInfo.packageName = mVirusApp.getPackagename();
      appScanInfo.description = o.getDesc();
      appScanInfo.virusName = mVirusApp.getVirusname();
      appScanInfo.threatType = 1;

      datas.add(appScanInfo);
    }

    datas.trimToSize();
    return datas;
  }

  /**
   * Returns null when no row has this package name. Unlike getVirusApps, it does not set
   * threatType.
   */
  public final AppScanInfo getVirusApp(String pkgName) {
    VirusAppDao helper = new VirusAppDao(this.context, AntivirusDatabaseHelper.class, VirusApp.class);
    VirusApp mVirusApp = helper.getVirusApp(pkgName);

    helper.close();

    AppScanInfo appScanInfo = null;
    if (mVirusApp != null) {
      appScanInfo = new AppScanInfo();
      appScanInfo.packageName = mVirusApp.getPackagename();
      appScanInfo.description = mVirusApp.getDesc();
      appScanInfo.virusName = mVirusApp.getVirusname();
    }

    return appScanInfo;
  }

  /**
   * All inserts run between beginTransaction and commit. If a SQLException is thrown anywhere in
   * the block, the transaction is rolled back and the error is only printed, so the caller gets no
   * sign that the batch failed.
   */
  public final void insertAppInfos(List<AppScanInfo> appScanInfos){
    AppInfoDao context = new AppInfoDao(this.context, AntivirusDatabaseHelper.class, AppInfo.class);
    DatabaseConnection databaseConnection = null;
    try {
      databaseConnection = context.beginTransaction();

      for (AppScanInfo appScanInfo : appScanInfos){
        AppInfo appInfo = new AppInfo();
        appInfo.setPkgname(appScanInfo.packageName);
        appInfo.setMd5(appScanInfo.certMd5);
        appInfo.setSha1(appScanInfo.sha1);
        // The size is stored as text through string concatenation: a fileSize of 2048 becomes
        // "2048".
        appInfo.setFilesize(""+appScanInfo.fileSize);
        appInfo.setAppname(appScanInfo.softName);
        context.insert(appInfo);
      }
      context.commit(databaseConnection);
    } catch (SQLException ex) {
      try {
        context.rollback(databaseConnection);
      } catch (SQLException e) {
        e.printStackTrace();
      }
      ex.printStackTrace();
    }
    context.close();
  }

  /**
   * A null or empty result from the DAO gives an empty list, never null.
   */
  public final List<AppScanInfo> getAppInfos(){

    List<AppScanInfo> scanInfos=new ArrayList<AppScanInfo>();
    AppInfoDao helper = new AppInfoDao(this.context, AntivirusDatabaseHelper.class, AppInfo.class);
    List<AppInfo> list = helper.getAll();

    helper.close();

    if(list!=null){
      if (list.size()!=0){
        for (AppInfo appInfo : list){
          AppScanInfo appScanInfo = new AppScanInfo(appInfo.getPkgname(),appInfo.getMd5(),appInfo.getSha1(),appInfo.getFilesize(),appInfo.getAppname());
          scanInfos.add(appScanInfo);
        }
      }
    }
    ((ArrayList<AppScanInfo>) scanInfos).trimToSize();
    return scanInfos;
  }

  /**
   * Same upsert pattern as insertOrUpdateVirusApp. Setting the package name again in the update
   * branch does not change the row, because AppInfoDao.update matches on pkgname and writes only
   * the other four columns.
   */
  public final void insertOrUpdateAppInfo(AppScanInfo appScanInfo) {
    AppInfoDao helper = new AppInfoDao(this.context, AntivirusDatabaseHelper.class, AppInfo.class);
    AppInfo mAppInfo = helper.getAppInfo(appScanInfo.packageName);
    if (mAppInfo == null) {
      mAppInfo = new AppInfo();
      mAppInfo.setPkgname(appScanInfo.packageName);
      mAppInfo.setMd5(appScanInfo.certMd5);
      mAppInfo.setAppname(appScanInfo.softName);
      mAppInfo.setFilesize(""+appScanInfo.fileSize);
      mAppInfo.setSha1(appScanInfo.sha1);

      helper.insert(mAppInfo);
    } else {
      mAppInfo.setPkgname(appScanInfo.packageName);
      mAppInfo.setMd5(appScanInfo.certMd5);
      mAppInfo.setAppname(appScanInfo.softName);
      mAppInfo.setFilesize(""+appScanInfo.fileSize);
      mAppInfo.setSha1(appScanInfo.sha1);

      int update=helper.update(mAppInfo);

      Log.i("yinccVirus", " insertAppinfo update = " + update);
    }
    helper.close();
  }

  public final void deleteAppInfo(String pkgName) {
    AppInfoDao helper = new AppInfoDao(this.context, AntivirusDatabaseHelper.class, AppInfo.class);

    // row counts every row deleted for this package name. It is 0 when none matched or the delete
    // threw.
    int row=helper.deleteAppInfo(pkgName);
    helper.close();

    Log.i("yinccVirus", " delAppinfo row = " + row);
  }

  // Turns a millisecond timestamp string into "yyyy.M.dd".
  private static String formatEventTime(String eventTime) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.dd.HH.mm");
    String formatEventTime = sdf.format(Long.valueOf(Long.parseLong(eventTime)));
    // Splitting on literal dots gives five parts and only the first three are joined back, so the
    // hour and minute are dropped. The default time zone decides the day. A non-numeric eventTime
    // makes Long.parseLong throw NumberFormatException.
    String[] formatEventTimeList = formatEventTime.split("\\.");
    String formatRightEventime = formatEventTimeList[0] + "." + formatEventTimeList[1] + "." + formatEventTimeList[2];

    return formatRightEventime;
  }
  /**
   * eventtime must be a millisecond count in string form, because getVirusLogs later parses it
   * with Long.parseLong.
   */
  public final void insertVirusLog(String eventcontent,String eventtime,String eventicon){
    VirusLog virusLog = new VirusLog();
    virusLog.eventcontent = eventcontent;
    virusLog.eventtime = eventtime;
    virusLog.eventicon = eventicon;
    VirusLogDao helper = new VirusLogDao(this.context, AntivirusDatabaseHelper.class, VirusLog.class);
    helper.insert(virusLog);
    helper.close();
  }

  /**
   * Rows arrive newest first, so consecutive logs from one day form a group. Each time the
   * formatted day differs from the previous one, a bare VirusLog with only logdate set is added
   * before the log. Three logs spread over two days give five entries: header, log, log, header,
   * log.
   */
  public final List<VirusLog> getVirusLogs() {

    ArrayList<VirusLog> virusLogs = new ArrayList<VirusLog>();
    String logDateStr = "";

    VirusLogDao helper = new VirusLogDao(this.context, AntivirusDatabaseHelper.class, VirusLog.class);
    List<VirusLog> list = helper.getVirusLogs();

    helper.close();

    if(list!=null){
      for (VirusLog virusLog : list){
        if (logDateStr.equals(formatEventTime(virusLog.eventtime))){
          virusLogs.add(virusLog);
        }else{
          // A new day starts: add a date header entry before the log.
          VirusLog mVirusLog = new VirusLog();
          // logDateStr carries the last header's day, so only the next differing day adds another
          // header.
          logDateStr = formatEventTime(virusLog.eventtime);
          mVirusLog.logdate = logDateStr;
          virusLogs.add(mVirusLog);
          virusLogs.add(virusLog);
        }
      }
    }
    virusLogs.trimToSize();

    return virusLogs;
  }

  /**
   * Removes all log rows, not just one day's.
   */
  public final void clearVirusLogs() {
    VirusLogDao helper = new VirusLogDao(this.context, AntivirusDatabaseHelper.class, VirusLog.class);
    helper.clearVirusLogs();
    helper.close();
  }
}
