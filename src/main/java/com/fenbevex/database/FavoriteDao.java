/*
 * Maps Favorite objects to rows of the FAVORITE SQLite table for the greenDAO AbstractDao base
 * class. createTable and dropTable manage the schema. bindValues writes an entity's five fields
 * into an insert or update statement, and readKey and the two readEntity methods read them back
 * from a cursor by column position. The column order 0 to 4 (_id, FAV_ID, FAV_TITLE, TIME,
 * USER_ID) is shared by Properties, the CREATE statement, the bind indexes and the cursor offsets,
 * so adding or moving a column means changing all four. After an insert, updateKeyAfterInsert
 * copies the new row id back into the entity.
 */
package com.fenbevex.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fenbevex.model.Favorite;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import unnamed.FavoriteDaoSession;

/**
 * DAO for table FAVORITE.
 */
public class FavoriteDao extends AbstractDao<Favorite, Long> {

    /**
     * The SQL in createTable and dropTable spells out 'FAVORITE' itself rather than using this
     * constant, so renaming the table means changing those strings as well.
     */
    public static final String TABLENAME = "FAVORITE";

    /**
     * Properties of entity Favorite. Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position that the cursor offsets in readEntity follow.
         * The true flag marks Id as the primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FavId = new Property(1, String.class, "favId", false, "FAV_ID");
        public final static Property FavTitle = new Property(2, String.class, "favTitle", false, "FAV_TITLE");
        public final static Property Time = new Property(3, String.class, "time", false, "TIME");
        public final static Property userId = new Property(4, String.class, "userId", false, "USER_ID");
    }

    public FavoriteDao(DaoConfig config) {
        super(config);
    }

    public FavoriteDao(DaoConfig config, FavoriteDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this when the table already exists leaves the table and
        // its rows as they are instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FAV_ID' TEXT," + // 1: favId
                "'FAV_TITLE' TEXT," + // 2: favTitle
                "'TIME' TEXT," + // 3: time
                "'USER_ID' TEXT);"); // 4: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORITE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Favorite entity) {
        // clearBindings sets every parameter back to NULL. A field skipped below because it is
        // null is then stored as NULL, rather than as whatever was bound for the previous entity
        // on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement parameters count from 1, so column position n binds at n+1. For example,
            // FAV_ID at position 1 binds at index 2.
            stmt.bindLong(1, id);
        }

        String favId = entity.getFavId();
        if (favId != null) {
            stmt.bindString(2, favId);
        }

        String favTitle = entity.getFavTitle();
        if (favTitle != null) {
            stmt.bindString(3, favTitle);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row. The key is the first of
        // them, and it is null when the row has no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Favorite readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so a NULL column becomes a null field instead
        // of depending on what getLong or getString return for NULL. The arguments follow the
        // constructor order id, favId, favTitle, time, userId.
        Favorite entity = new Favorite( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // favId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // favTitle
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // time
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // userId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Favorite entity, int offset) {
        // Fills an existing entity in place, using the same column order as the constructor form.
        // Every field is set, including to null, so no value from the entity's earlier state
        // survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFavId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFavTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Favorite entity, long rowId) {
        // rowId is SQLite's row id, which for this table is the _id value. Storing it in the
        // entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Favorite entity) {
        // A null entity gives a null key instead of throwing. An entity that was never inserted
        // also has a null id.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class write changes to rows that already exist.
        // readEntity(cursor, entity, offset) relies on this, since it changes an entity through
        // its setters.
        return true;
    }
}
