/*
 * Stores net_traffic rows per day and network type and keeps each row's bar height in step with
 * its traffic. Every save goes through saveAndUpdateHeight, which writes the row, finds the
 * month's largest total for that type and rescales all that month's heights against it. The read
 * methods take the current time and month start from TimeUtils to fetch today's row, the month's
 * sum, or the month's rows keyed by day.
 */
package zenderen.modulelib.netmonitor.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import galdevio.database.TableUpgradeListener;
import galdevio.database.dao.BaseDao;
import zenderen.modulelib.netmonitor.task.TimeUtils;

public final class DailyTrafficStatsDao extends BaseDao {
    public DailyTrafficStatsDao(Context context) {
        super(context, DailyTrafficDatabase.class, DailyTrafficStatsData.class);
    }

    @Override
    public final int save(TableUpgradeListener data) {
        // The raw BaseDao type hands in a TableUpgradeListener, so any other entity type fails the
        // cast with ClassCastException.
        int result = saveAndUpdateHeight((DailyTrafficStatsData) data);
        return result;
    }

    /**
     * Height given to the month's largest total; static and mutable, so a change applies to the
     * next rescale in every instance.
     */
    public static int heightScale = 120;

    public final long getPeriodTotal(String type) {
        // Stays -1 when the query throws, so callers can tell a failure from a zero sum.
        long result = -1;
        try {
            long endTime = System.currentTimeMillis();
            QueryBuilder<DailyTrafficStatsData, Integer> builder = getDao().queryBuilder();
            builder.selectRaw("SUM(" + DailyTrafficStatsData.COLUME_TRAFFIC + ")").
                    where().between(DailyTrafficStatsData.COLUME_DATE, TimeUtils.getMonthStartTime(endTime), endTime)
                    .and().eq(DailyTrafficStatsData.COLUME_NET_TYPE, type).prepare().getStatement();
            result = getDao().getConnectionSource().getReadOnlyConnection(DailyTrafficStatsData.TABLE_NAME).queryForLong(builder.prepareStatementString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final int saveAndUpdateHeight(DailyTrafficStatsData data) {
        int result = 0;
        try {
            // Inserts or overwrites the row; the count returned covers only this write, not the
            // height update below.
            Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(data);
            result = status.getNumLinesChanged();

            final String type = data.getNetworkType();
            final String suffix = " WHERE " + DailyTrafficStatsData.COLUME_DATE + ">=" + TimeUtils.getMonthStartTime(System.currentTimeMillis()) + " and " + DailyTrafficStatsData.COLUME_NET_TYPE + "=" + type;
            final String maxQuery = "SELECT max(" + DailyTrafficStatsData.COLUME_TRAFFIC + ") FROM " + DailyTrafficStatsData.TABLE_NAME + suffix;

            long max = getDao().getConnectionSource().getReadOnlyConnection(DailyTrafficStatsData.TABLE_NAME).queryForLong(maxQuery);
            // Skipping when no positive total exists avoids dividing by zero. With a max of 500
            // and heightScale 120, a row holding 250 gets 250/500.0*120 = 60 and the max row gets
            // 120.
            if (max > 0) {
                // the float divisor keeps SQLite from doing integer division
                String updateHeightSql = "UPDATE " + DailyTrafficStatsData.TABLE_NAME + " SET " + DailyTrafficStatsData.COLUME_TRAFFIC_HEIGHT + " = " + DailyTrafficStatsData.COLUME_TRAFFIC + "/" + (float) max + "*" + heightScale + suffix;
                getDao().updateRaw(updateHeightSql);
            }

            // Reloads the row so the caller's object carries the height just written by raw SQL.
            getDao().refresh(data);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public final DailyTrafficStatsData getTodayStats(String type) throws SQLException {
        Long zeroTime = TimeUtils.getDayStart(System.currentTimeMillis());
        // Matches the date exactly, so stored rows must carry the day start from
        // TimeUtils.getDayStart.
        DailyTrafficStatsData dailyNetTrafficInfo = (DailyTrafficStatsData) getDao().queryBuilder().where().eq(DailyTrafficStatsData.COLUME_DATE, zeroTime).and().eq(DailyTrafficStatsData.COLUME_NET_TYPE, type).queryForFirst();
        if (dailyNetTrafficInfo == null) {
            // The new row is not saved here; it reaches the table only when a caller passes it to
            // save.
            dailyNetTrafficInfo = new DailyTrafficStatsData(zeroTime, type);
        }
        return dailyNetTrafficInfo;
    }

    public final HashMap<String, DailyTrafficStatsData> getHistoryByDate(String type) throws SQLException {
        final long endTime = System.currentTimeMillis();
        final long startTime = TimeUtils.getMonthStartTime(endTime);
        final QueryBuilder<DailyTrafficStatsData, Integer> builder = getDao().queryBuilder();
        builder.orderBy(DailyTrafficStatsData.COLUME_DATE, true);
        List<DailyTrafficStatsData> list = builder.where().between(DailyTrafficStatsData.COLUME_DATE, startTime, endTime).and().eq(DailyTrafficStatsData.COLUME_NET_TYPE, type).query();

        final Iterator<DailyTrafficStatsData> iterator = list.iterator();
        final HashMap<String, DailyTrafficStatsData> historyMap = new HashMap<String, DailyTrafficStatsData>();

        while (iterator.hasNext()) {
            final DailyTrafficStatsData stats = iterator.next();
            final long date = stats.getDate();

            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Formats in the device's default time zone, so keys follow local days.
            final String dateStr = sdf.format(date);

            // A row sharing a day string replaces the earlier one, and the HashMap keeps none of
            // the query's ascending order.
            historyMap.put(dateStr, stats);
        }
        return historyMap;
    }
}
