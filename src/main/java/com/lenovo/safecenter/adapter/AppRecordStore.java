/*
 * Reads and writes app records in two PaymentDatabase tables: the safe-box table and the user-app
 * table, both looked up by package name. Each method builds its own DAO, does one operation and
 * closes it, so nothing stays open between calls and the methods can be called in any order. The
 * two find methods also leave their result in lastRecord, the only state shared across calls.
 */
package com.lenovo.safecenter.adapter;

import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.lenovo.safecenter.adapter.dao.SafeAppDao;
import com.lenovo.safecenter.adapter.dao.UserAppDao;
import com.lenovo.safecenter.util.AppInfo2;

import java.sql.SQLException;

public final class AppRecordStore {
    /**
     * Holds the last result of findSafeApp or findUserApp. findUserApp replaces it with an empty
     * AppInfo2 even when no row is found, so the field is not null after that call.
     */
    AppInfo2 lastRecord;
    private Context context;

    /**
     * Only the context is taken from the holder. Each DAO here is built from that context and the
     * PaymentDatabase class.
     */
    public AppRecordStore(ContextHolder contextHolder) {
        context = contextHolder.getContext();

    }

    /**
     * 存储保险箱应用程序
     * 
     * @param app_name 应用程序名字
     * @param app_packagename 应用程序包名
     * @param app_md5 应用程序md5
     * @param app_file_size 应用程序文件大小
     * @param app_sha1 应用程序sha1
     */
    public final void saveSafeApp(String app_name, String app_packagename,
            String app_md5, String app_file_size, String app_sha1) {
        SafeAppDao safeDao = new SafeAppDao(context, PaymentDatabase.class,
                SafeAppTbl.class);
        SafeAppTbl safeAppTbl = new SafeAppTbl();
        safeAppTbl.setApp_name(app_name);
        safeAppTbl.setApp_md5(app_md5);
        safeAppTbl.setApp_packagename(app_packagename);
        safeAppTbl.setApp_file_size(app_file_size);
        safeAppTbl.setApp_sha1(app_sha1);
        // Always inserts a new row, so saving the same package twice leaves two rows, unlike
        // saveUserApp, which updates an existing one.
        safeDao.insert(safeAppTbl);

        safeDao.close();
    }

    /**
     * 更新保险箱程序md5
     * 
     * @param packageName 程序包名
     * @param MD5 md5
     */
    public final void updateSafeMd5(String packageName, String MD5) {
        SafeAppDao safeDao = new SafeAppDao(context, PaymentDatabase.class,
                SafeAppTbl.class);

        try {
            UpdateBuilder<SafeAppTbl, Integer> updateBuilder = safeDao.getDao()
                    .updateBuilder();
            // Column names are given as strings and must match the columnName values in
            // SafeAppTbl. Every row whose package name matches gets the new md5, and no match
            // updates nothing.
            updateBuilder.updateColumnValue("app_md5", MD5);
            updateBuilder.where().eq("app_packagename", packageName);
            updateBuilder.update();
        } catch (SQLException e) {
            // A failed update is only printed, so the caller gets no signal, and the DAO is still
            // closed below.
            e.printStackTrace();
        }

        safeDao.close();
    }

    /**
     * 查询记录
     * 
     * @param packageName 包名
     * @return 应用程序对象
     */
    public final AppInfo2 findSafeApp(String packageName) {

        SafeAppDao safeDao = new SafeAppDao(context, PaymentDatabase.class,
                SafeAppTbl.class);
        lastRecord = safeDao.findByPackageName(packageName);
        safeDao.close();
        return lastRecord;
    }

    /**
     * 存储用户应用程序
     * 
     * @param app_name 名字
     * @param app_packagename 包名
     * @param app_md5 md5
     * @param app_file_size 文件大小
     * @param app_state 状态
     */
    public final void saveUserApp(String app_name, String app_packagename,
            String app_md5, String app_file_size, String app_state,
            String app_protection) {
        UserAppDao safeDao = new UserAppDao(context, PaymentDatabase.class,
                UserAppTbl.class);
        // Upserts by package name. An existing row is overwritten field by field and updated in
        // place, keeping its _id; otherwise a new row is inserted.
        UserAppTbl newUserAppTbl = safeDao.findByPackageName(app_packagename);
        if (newUserAppTbl == null) {
            newUserAppTbl = new UserAppTbl();
            newUserAppTbl.setApp_name(app_name);
            newUserAppTbl.setApp_packagename(app_packagename);
            newUserAppTbl.setApp_md5(app_md5);
            newUserAppTbl.setApp_file_size(app_file_size);
            newUserAppTbl.setApp_state(app_state);
            newUserAppTbl.setApp_protection(app_protection);
            safeDao.insert(newUserAppTbl);
        } else {
            newUserAppTbl.setApp_name(app_name);
            newUserAppTbl.setApp_packagename(app_packagename);
            newUserAppTbl.setApp_md5(app_md5);
            newUserAppTbl.setApp_file_size(app_file_size);
            newUserAppTbl.setApp_state(app_state);
            newUserAppTbl.setApp_protection(app_protection);
            safeDao.update(newUserAppTbl);
        }
        safeDao.close();
    }

    /**
     * 查询记录
     * 
     * @param packageName 包名
     * @return 应用程序对象
     */
    public final AppInfo2 findUserApp(String packageName) {
        UserAppDao safeDao = new UserAppDao(context, PaymentDatabase.class,
                UserAppTbl.class);
        UserAppTbl app = safeDao.findByPackageName(packageName);
        safeDao.close();
        lastRecord = new AppInfo2();
        if (app == null) {
            return null;
        }
        lastRecord.setId(app.get_id());
        lastRecord.setName(app.getApp_name());
        lastRecord.setMd5(app.getApp_md5());
        lastRecord.setPackageName(app.getApp_packagename());
        lastRecord.setFileSize(app.getApp_file_size());
        lastRecord.setState(app.getApp_state());
        lastRecord.setProtection(app.getApp_protection());
        return lastRecord;
    }

    /**
     * 保险箱应用个数
     */
    public final int countSafeApps() {

        SafeAppDao safeDao = new SafeAppDao(context, PaymentDatabase.class,
                SafeAppTbl.class);

        long number = safeDao.count();
        safeDao.close();
        // The long count is narrowed to int, which would wrap above Integer.MAX_VALUE rows.
        return (int) number;
    }

}
