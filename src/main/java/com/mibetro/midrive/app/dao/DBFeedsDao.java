/*
 * Maps DBFeeds objects, a string ID plus one content string, to the Feeds SQLite table for the
 * greenDAO base class. The base class writes rows through bindValues and rebuilds objects with
 * readEntity, which reads the cursor from the column given by offset onward. Column order in
 * Properties, createTable, the bind positions and the cursor offsets must stay the same. The ID is
 * the key and comes from the caller.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBFeeds;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Feeds".
 */
public class DBFeedsDao extends AbstractDao<DBFeeds, String> {

    public static final String TABLENAME = "Feeds";

    /**
     * Properties of entity DBFeeds.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag; the ordinal is also the cursor offset that
         * readEntity uses for this column.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
    }

    public DBFeedsDao(DaoConfig config) {
        super(config);
    }

    public DBFeedsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"Feeds\" (" +
                "\"ID\" TEXT PRIMARY KEY," +
                "\"CONTENT\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Feeds\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBFeeds entity) {
        // Every parameter becomes NULL here, so skipped null fields are stored as NULL rather than
        // as values left over from an earlier bind.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String content = entity.getContent();
        // A null content is left unbound and stored as NULL, which readEntity turns back into
        // null.
        if (content != null) {
            stmt.bindString(2, content);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DBFeeds readEntity(Cursor cursor, int offset) {
        DBFeeds entity = new DBFeeds();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBFeeds entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected String updateKeyAfterInsert(DBFeeds entity, long rowId) {
        // The key is never derived from rowId; an entity inserted with a null ID gets a null key
        // back here.
        return entity.getId();
    }

    @Override
    public String getKey(DBFeeds entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class it may treat these entities as modifiable; the key
        // after insert still comes from updateKeyAfterInsert, which here leaves the entity
        // untouched.
        return true;
    }

}
