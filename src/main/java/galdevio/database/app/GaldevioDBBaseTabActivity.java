package galdevio.database.app;

import com.j256.ormlite.android.apptools.OrmLiteBaseTabActivity;

import galdevio.database.GaldevioSqliteOpenHelper;

/**
 * ORMLite's OrmLiteBaseTabActivity for a galdevio database helper.
 */
public abstract class GaldevioDBBaseTabActivity<H extends GaldevioSqliteOpenHelper> extends OrmLiteBaseTabActivity<H> {
}
