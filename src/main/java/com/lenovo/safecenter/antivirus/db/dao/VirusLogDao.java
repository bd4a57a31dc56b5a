/*
 * Clears and reads VirusLog rows on top of BaseDao, using ORMLite builders from getDao(). Failures
 * are printed, not thrown.
 */
package com.lenovo.safecenter.antivirus.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lenovo.safecenter.antivirus.db.AntivirusDatabaseHelper;
import com.lenovo.safecenter.antivirus.mode.VirusLog;

import java.sql.SQLException;
import java.util.List;

import galdevio.database.dao.BaseDao;

public final class VirusLogDao extends BaseDao<VirusLog, Integer, AntivirusDatabaseHelper>
{
    public VirusLogDao(Context context,Class<AntivirusDatabaseHelper> helper,Class<VirusLog> clazz)
    {
        super(context, helper, clazz);
    }
    /**
     * A DeleteBuilder with no where clause deletes every row in the table. Returns the number
     * removed, or 0 if the delete threw.
     */
    public final int clearVirusLogs()
    {
        int result = 0;
        try
        {
            Dao<VirusLog, Integer> dao = getDao();
            DeleteBuilder<VirusLog, Integer> builder = dao.deleteBuilder();
            result = builder.delete();
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * Rows are ordered by _id descending first, so eventtime only breaks ties between equal ids.
     * Returns null, not an empty list, when the query throws.
     */
    public final List<VirusLog> getVirusLogs(){
        List<VirusLog> list = null;

        try
        {
            Dao<VirusLog, Integer> dao = getDao();
            QueryBuilder<VirusLog, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("_id", false);
            queryBuilder.orderBy("eventtime",false);
            list = queryBuilder.query();
        }
        catch(SQLException ex)
        {
            ex.printStackTrace();
        }
        return list;
    }

}
