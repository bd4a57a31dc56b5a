package galdevio.database.app;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;

import galdevio.database.GaldevioSqliteOpenHelper;

/**
 * ORMLite's OrmLiteBaseService for a galdevio database helper.
 */
public abstract class GaldevioDBBaseService<H extends GaldevioSqliteOpenHelper> extends OrmLiteBaseService<H> {
}
