/*
 * Maps DBFeedReply objects to rows of the FeedReply SQLite table for the greenDAO base class. The
 * base class calls bindValues to write a row, and readEntity or readKey to rebuild one from a
 * query cursor. The three columns keep one order shared by Properties, the CREATE TABLE statement,
 * the 1-based bind positions and the cursor offsets, so adding or moving a column means changing
 * all four together. The string ID is the key and is supplied by the caller, not by SQLite.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBFeedReply;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FeedReply".
 */
public class DBFeedReplyDao extends AbstractDao<DBFeedReply, String> {

    public static final String TABLENAME = "FeedReply";

    /**
     * Properties of entity DBFeedReply.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark ID as the primary key; each ordinal equals the column's
         * cursor offset and is one less than its bind position.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property FeedId = new Property(1, String.class, "feedId", false, "FEED_ID");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
    }

    public DBFeedReplyDao(DaoConfig config) {
        super(config);
    }

    public DBFeedReplyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column names are quoted so that a column called TEXT is read as a name rather than as a
        // type; with ifNotExists false the statement fails if the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"FeedReply\" (" +
                "\"ID\" TEXT PRIMARY KEY," +
                "\"FEED_ID\" TEXT," +
                "\"TEXT\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FeedReply\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBFeedReply entity) {
        // Clearing resets every parameter to NULL, so a null field leaves its column NULL instead
        // of keeping a value bound for an earlier entity.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindString(2, feedId);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DBFeedReply readEntity(Cursor cursor, int offset) {
        DBFeedReply entity = new DBFeedReply();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBFeedReply entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFeedId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected String updateKeyAfterInsert(DBFeedReply entity, long rowId) {
        // The key is the caller-set ID, so the SQLite rowId is ignored and the entity is not
        // changed.
        return entity.getId();
    }

    @Override
    public String getKey(DBFeedReply entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
