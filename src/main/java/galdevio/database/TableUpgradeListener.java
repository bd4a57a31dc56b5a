/*
 * Lets each table class carry its own migration, called by GaldevioSqliteOpenHelper.onUpgrade with
 * the raw database and ORMLite's connection source.
 */
package galdevio.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

/**
 * A table class listed by {@link GaldevioSqliteOpenHelper#getTableClasses()}. The helper creates its
 * table and lets it change the table itself when the database version goes up.
 */
public interface TableUpgradeListener extends BaseEntity {
    /**
     * oldVersion is the stored version and newVersion the helper's, so an implementation can act
     * on each step between them.
     */
    void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion);
}
