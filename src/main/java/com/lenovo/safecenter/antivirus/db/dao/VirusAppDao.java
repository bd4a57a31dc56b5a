/*
 * Handles VirusApp rows by package name on top of BaseDao. Each method builds an ORMLite delete,
 * query or update from getDao() and filters on the packagename column. SQLExceptions are printed
 * and swallowed, so callers get 0 or null instead. AntivirusDatabaseManager relies on getVirusApp
 * returning null to choose between insert and this class's update.
 */
package com.lenovo.safecenter.antivirus.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.lenovo.safecenter.antivirus.db.AntivirusDatabaseHelper;
import com.lenovo.safecenter.antivirus.mode.VirusApp;

import java.sql.SQLException;
import java.util.List;

import galdevio.database.dao.BaseDao;

public final class VirusAppDao extends BaseDao<VirusApp, Integer, AntivirusDatabaseHelper>
{
    public VirusAppDao(Context context,Class<AntivirusDatabaseHelper> helper,Class<VirusApp> clazz)
    {
        super(context, helper, clazz);
    }
    /**
     * Deletes every row with this package name and returns the count. It is 0 when none matched or
     * the delete threw.
     */
    public final int deleteVirusApp(String pkgName)
    {
        int result = 0;
        try
        {
            Dao<VirusApp, Integer> dao = getDao();
            DeleteBuilder<VirusApp, Integer> builder = dao.deleteBuilder();
            builder.where().eq("packagename", pkgName);
           result = builder.delete();
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first matching row, or null when nothing matches or the query fails.
     */
    public final VirusApp getVirusApp(String pkgName)
    {
        try
        {
            Dao<VirusApp, Integer> dao = getDao();
            List<VirusApp> list = dao.queryBuilder().where().eq("packagename", pkgName).query();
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
     * Overrides BaseDao.update to update by packagename rather than id. Only desc and virusname
     * are written, to every row with that package name. Returns the number of rows changed, or 0
     * on failure.
     */
    @Override
    public final int update(VirusApp virusApp)
    {
        int result = 0;
        Dao<VirusApp, Integer> dao = getDao();
        UpdateBuilder<VirusApp, Integer> builder = dao.updateBuilder();
        try
        {
            builder.updateColumnValue("desc", virusApp.getDesc());
            builder.updateColumnValue("virusname", virusApp.getVirusname());
            builder.where().eq("packagename", virusApp.getPackagename());
           result =  builder.update();
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
}
