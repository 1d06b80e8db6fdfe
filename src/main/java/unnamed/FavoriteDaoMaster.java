/*
 * Sets up the greenDAO database for the favorite table: it creates and drops that table, opens the
 * database at schema version 1000 and hands out sessions. OpenHelper creates the table when the
 * database is new. DevOpenHelper handles a version change by dropping the table and recreating it,
 * which deletes stored favorites. The constructor registers FavoriteDao so that its config is in
 * daoConfigMap before newSession passes the map to FavoriteDaoSession.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenbevex.database.FavoriteDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class FavoriteDaoMaster extends AbstractDaoMaster {
    /**
     * This is passed to SQLiteOpenHelper; changing it makes Android call onUpgrade on an existing
     * database.
     */
    public static final int SCHEMA_VERSION = 1000;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        FavoriteDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        FavoriteDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, name, cursorFactory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // onCreate runs only for a new database, so the table is created without an IF NOT
            // EXISTS guard.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, name, cursorFactory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public FavoriteDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FavoriteDao.class);
    }

    @Override
    public FavoriteDaoSession newSession() {
        // The default Session scope reuses entity objects already loaded within the same session.
        return new FavoriteDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public FavoriteDaoSession newSession(IdentityScopeType type) {
        return new FavoriteDaoSession(db, type, daoConfigMap);
    }
}
