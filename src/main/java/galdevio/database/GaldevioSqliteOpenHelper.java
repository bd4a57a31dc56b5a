/*
 * Subclasses name the database, its version and its table classes; ORMLite's helper calls onCreate
 * for a new file and onUpgrade when the stored version is lower than databaseVersion. onCreate
 * creates every listed table. onUpgrade builds an instance of each table class and lets it migrate
 * its own table, in the order getTableClasses returns.
 */
package galdevio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens one database file and keeps the tables of {@link #getTableClasses()} in it.
 */
public abstract class GaldevioSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

    public GaldevioSqliteOpenHelper(Context context, String databaseName, int databaseVersion) {
        // The null is the cursor factory, so SQLite's default one is used.
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * The table classes of this database; each has a no-argument constructor.
     */
    public abstract Class<? extends TableUpgradeListener>[] getTableClasses();

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        for (Class<? extends TableUpgradeListener> table : getTableClasses()) {
            try {
                // IfNotExists keeps a repeated create harmless for tables already present.
                TableUtils.createTableIfNotExists(connectionSource, table);
            } catch (SQLException e) {
                // The checked exception is rethrown unchecked, which aborts creating the database.
                throw new android.database.SQLException("Can't create table of " + table.getName(), e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        for (Class<? extends TableUpgradeListener> table : getTableClasses()) {
            try {
                // newInstance needs an accessible no-argument constructor; without one the upgrade
                // stops with IllegalStateException.
                table.newInstance().onUpgrade(db, connectionSource, oldVersion, newVersion);
            } catch (InstantiationException e) {
                throw new IllegalStateException(table.getName(), e);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(table.getName(), e);
            }
        }
    }
}
