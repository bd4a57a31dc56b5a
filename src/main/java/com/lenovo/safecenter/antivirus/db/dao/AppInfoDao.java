/*
 * Adds package-name lookups, deletes and updates for AppInfo rows on top of BaseDao. Each method
 * builds an ORMLite query, delete or update from getDao() and filters on the pkgname column.
 * SQLExceptions are caught and printed inside each method, so callers see null or 0 instead of an
 * exception.
 */
package com.lenovo.safecenter.antivirus.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.lenovo.safecenter.antivirus.db.AntivirusDatabaseHelper;
import com.lenovo.safecenter.antivirus.mode.AppInfo;

import java.sql.SQLException;
import java.util.List;

import galdevio.database.dao.BaseDao;

public final class AppInfoDao extends BaseDao<AppInfo, Integer, AntivirusDatabaseHelper>
{
    public AppInfoDao(Context context,Class<AntivirusDatabaseHelper> helper,Class<AppInfo> clazz)
    {
        super(context, helper, clazz);
    }
    /**
     * When several rows share the package name, the first one returned is used. Returns null when
     * none match or the query throws.
     */
    public final AppInfo getAppInfo(String pkgName)
    {
        try
        {
            Dao<AppInfo, Integer> dao = getDao();
            List<AppInfo> list = dao.queryBuilder().where().eq("pkgname", pkgName).query();
            if(list != null && list.size() != 0)
                return list.get(0);
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Removes every row with this package name and returns how many were removed. 0 means none
     * matched or the delete threw.
     */
    public final int deleteAppInfo(String pkgName)
    {
        int result = 0;
        try
        {
            Dao<AppInfo, Integer> dao = getDao();
            DeleteBuilder<AppInfo, Integer> builder = dao.deleteBuilder();
            builder.where().eq("pkgname", pkgName);
            result = builder.delete();
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Overrides BaseDao.update to match on pkgname instead of the Integer id. md5, sha1, filesize
     * and appname are written to every row with that package name, and pkgname itself is never
     * changed. Returns the number of rows updated, or 0 on failure.
     */
    @Override
    public final int update(AppInfo appInfo)
    {
        int result = 0;
        Dao<AppInfo, Integer> dao = getDao();
        UpdateBuilder<AppInfo, Integer> builder = dao.updateBuilder();
        try
        {
            builder.updateColumnValue("md5", appInfo.getMd5());
            builder.updateColumnValue("sha1", appInfo.getSha1());
            builder.updateColumnValue("filesize", appInfo.getFilesize());
            builder.updateColumnValue("appname", appInfo.getAppname());
            builder.where().eq("pkgname", appInfo.getPkgname());

            result = builder.update();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return result;
    }

}
