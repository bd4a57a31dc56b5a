/*
 * Static front for one AntivirusDatabaseManager, with each static method forwarding to it.
 * getInstance must run before any other method, since they all call through the static manager
 * field, which stays null until then. The first Context passed is kept for the life of the class,
 * and later calls do not replace it.
 */
package com.lenovo.safecenter.antivirus.db;

import android.content.Context;

import com.lenovo.safecenter.antivirus.mode.AppScanInfo;
import com.lenovo.safecenter.antivirus.mode.VirusLog;

import java.util.List;

public final class AntivirusDb
{
  private static AntivirusDatabaseManager manager;
  private static AntivirusDb instance;

  private AntivirusDb() {}

  /**
   * The returned object has no state of its own. Calling getInstance is what matters, because it
   * creates the shared manager the static methods use.
   */
  public static AntivirusDb getInstance(Context context)
  {
    if (instance == null) {
      instance = new AntivirusDb();
    }
    if (manager == null) {
      manager = new AntivirusDatabaseManager(context);
    }
    return instance;
  }

  public static void deleteVirusApp(AppScanInfo appScanInfo)
  {
    manager.deleteVirusApp(appScanInfo);
  }

  public static void insertOrUpdateVirusApp(AppScanInfo appScanInfo) {
    manager.insertOrUpdateVirusApp(appScanInfo);
  }

  public static List<AppScanInfo> getVirusApps() {
    return manager.getVirusApps();
  }

  public static AppScanInfo getVirusApp(String pkgName) {
    return manager.getVirusApp(pkgName);
  }

  public static void deleteAppInfo(String pkgName) {
    manager.deleteAppInfo(pkgName);
  }

  public static List<AppScanInfo> getAppInfos(){
    return manager.getAppInfos();
  }

  public static void insertAppInfos(List<AppScanInfo> appScanInfos) {
    manager.insertAppInfos(appScanInfos);
  }

  public static void insertOrUpdateAppInfo(AppScanInfo appScanInfo) {
    manager.insertOrUpdateAppInfo(appScanInfo);
  }

  public static void clearVirusLogs() {
    manager.clearVirusLogs();
  }
  public static void insertVirusLog(String eventcontent,String eventtime,String eventicon){
    manager.insertVirusLog(eventcontent,eventtime,eventicon);
  }

  public static List<VirusLog> getVirusLogs() {
    return manager.getVirusLogs();
  }
}
