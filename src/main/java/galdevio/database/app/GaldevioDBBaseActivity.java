package galdevio.database.app;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import galdevio.database.GaldevioSqliteOpenHelper;

/**
 * ORMLite's OrmLiteBaseActivity for a galdevio database helper.
 */
public abstract class GaldevioDBBaseActivity<H extends GaldevioSqliteOpenHelper> extends OrmLiteBaseActivity<H> {
}
