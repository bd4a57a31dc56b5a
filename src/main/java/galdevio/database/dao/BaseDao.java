/*
 * Shares one open helper per helper class and application context through two static maps, one
 * holding the helper and one counting the DAOs that use it. getHelper() builds the helper by
 * reflection on first use and counts this DAO in; close() counts it out and closes the database
 * when the count reaches zero. getDao() builds ORMLite's Dao lazily on that helper, and the row
 * methods print any SQLException and return 0 or null. beginTransaction and then commit or
 * rollback run on the same thread, in that order.
 */
package galdevio.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.DatabaseConnection;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galdevio.database.BaseEntity;
import galdevio.database.GaldevioSqliteOpenHelper;
import galdevio.database.TableUpgradeListener;

/**
 * Table access for one entity class of one database. The database helper is shared by every DAO of
 * that database; a DAO takes it on first use and gives it back on {@link #close()}, after which the
 * next call takes it again.
 */
public abstract class BaseDao<T extends BaseEntity, ID, H extends GaldevioSqliteOpenHelper> {
    /**
     * Guarded by locking helpers; both maps always gain and lose a key together.
     */
    private static final Map<List<Object>, GaldevioSqliteOpenHelper> helpers = new HashMap<List<Object>, GaldevioSqliteOpenHelper>();
    private static final Map<List<Object>, Integer> users = new HashMap<List<Object>, Integer>();

    private final Context context;
    private final Class<H> helperClass;
    private final Class<T> entityClass;
    /** The database of this helper class in this application. */
    private final List<Object> key;
    private H helper;
    private Dao<T, ID> dao;

    public BaseDao(Context context, Class<H> helperClass, Class<T> entityClass) {
        // Keying by the application context lets DAOs built from different activities share one
        // helper.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.helperClass = helperClass;
        this.entityClass = entityClass;
        // Arrays.asList gives a List with value equality, so two DAOs with the same helper class
        // and context produce equal keys.
        this.key = Arrays.<Object>asList(helperClass, this.context);
    }

    public final synchronized H getHelper() {
        if (helper == null) {
            // Locks are taken this first, then helpers, in both getHelper and close.
            synchronized (helpers) {
                GaldevioSqliteOpenHelper shared = helpers.get(key);
                if (shared == null) {
                    try {
                        // setAccessible allows a non-public constructor; the helper class needs
                        // one taking only a Context.
                        Constructor<H> ctor = helperClass.getDeclaredConstructor(Context.class);
                        ctor.setAccessible(true);
                        shared = ctor.newInstance(context);
                    } catch (Exception e) {
                        throw new IllegalStateException("Can't open " + helperClass.getName(), e);
                    }
                    helpers.put(key, shared);
                    users.put(key, 0);
                }
                // Example with two DAOs on one database: the first call creates the helper and
                // raises the count from 0 to 1, the second finds it and raises it to 2.
                users.put(key, users.get(key) + 1);
                helper = helperClass.cast(shared);
            }
        }
        return helper;
    }

    public final synchronized Dao<T, ID> getDao() {
        if (dao == null) {
            try {
                // The Dao is bound to this helper's connection source, which is why close() drops
                // it too.
                dao = DaoManager.createDao(getHelper().getConnectionSource(), entityClass);
            } catch (SQLException e) {
                throw new IllegalStateException("Can't get the DAO of " + entityClass.getName(), e);
            }
        }
        return dao;
    }

    /**
     * Gives the database helper back; the database is closed when no DAO holds it.
     */
    public final synchronized void close() {
        if (helper == null) {
            return;
        }
        synchronized (helpers) {
            // Continuing the example: the first close lowers 2 to 1 and the database stays open;
            // the second lowers 1 to 0, removes the entry and closes the helper, so a later
            // getHelper builds a new one.
            int left = users.get(key) - 1;
            users.put(key, left);
            if (left == 0) {
                helpers.remove(key);
                helper.close();
            }
        }
        // Clearing both makes the next call take the helper again and count this DAO in once more.
        helper = null;
        dao = null;
    }

    /**
     * Adds a row; returns the number of rows added, 0 on failure.
     */
    public int insert(T entity) {
        try {
            return getDao().create(entity);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Adds the row, or updates it when its id is already stored.
     */
    @SuppressWarnings("unchecked")
    public int save(TableUpgradeListener entity) {
        try {
            // createOrUpdate inserts or updates by the entity's id and reports how many rows
            // changed.
            return getDao().createOrUpdate((T) entity).getNumLinesChanged();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void saveAll(List<T> entities) {
        try {
            // The first failing row stops the loop; rows written before it stay written and the
            // error is only printed.
            for (T entity : entities) {
                getDao().createOrUpdate(entity);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the row with the entity's id; returns the number of rows changed, 0 on failure.
     */
    public int update(T entity) {
        try {
            return getDao().update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public T findById(ID id) {
        try {
            // Also null when no row has this id, so null alone does not show a failure.
            return getDao().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int deleteById(ID id) {
        try {
            return getDao().deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * All rows; null when the query fails.
     */
    public List<T> getAll() {
        try {
            return getDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The number of rows; 0 when the query fails.
     */
    public long count() {
        try {
            return getDao().countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Starts a transaction on a connection of this thread; the calls made until
     * {@link #commit(DatabaseConnection)} or {@link #rollback(DatabaseConnection)} belong to it.
     */
    public DatabaseConnection beginTransaction() throws SQLException {
        // The connection is tied to this thread; with auto-commit off, its writes wait for commit
        // or rollback.
        DatabaseConnection connection = getDao().startThreadConnection();
        getDao().setAutoCommit(connection, false);
        return connection;
    }

    public void commit(DatabaseConnection connection) throws SQLException {
        try {
            getDao().commit(connection);
            // Auto-commit is switched back on before the connection is released, so it behaves
            // normally on its next use.
            getDao().setAutoCommit(connection, true);
        } finally {
            // The thread connection is ended even when the commit throws.
            getDao().endThreadConnection(connection);
        }
    }

    public void rollback(DatabaseConnection connection) throws SQLException {
        // A null connection, such as one never returned by beginTransaction, is ignored.
        if (connection == null) {
            return;
        }
        try {
            getDao().rollBack(connection);
            getDao().setAutoCommit(connection, true);
        } finally {
            getDao().endThreadConnection(connection);
        }
    }
}
