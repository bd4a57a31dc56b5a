package galdevio.database;

/**
 * A row object of a galdevio database table; {@link dao.BaseDao} works on these.
 */
public interface BaseEntity {
}
