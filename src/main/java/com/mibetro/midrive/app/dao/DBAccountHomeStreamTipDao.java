/*
 * Maps DBAccountHomeStreamTip entities to a seven-column SQLite table through greenDAO's
 * AbstractDao, keyed by the Long tipId. createTable and dropTable manage the schema, and
 * bindValues writes an entity into an insert or update statement. readKey and the two readEntity
 * methods read rows back, all in the column order fixed by the Properties ordinals. After an
 * insert the base class calls updateKeyAfterInsert, so the entity carries the id SQLite chose.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBAccountHomeStreamTip;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DBAccountHomeStreamTip".
 */
public class DBAccountHomeStreamTipDao extends AbstractDao<DBAccountHomeStreamTip, Long> {

    /**
     * The SQL strings below repeat this name as a literal, so a rename must change createTable and
     * dropTable too.
     */
    public static final String TABLENAME = "DBAccountHomeStreamTip";

    /**
     * Properties of entity DBAccountHomeStreamTip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset used in readEntity and one less than the bind index in
         * bindValues. Only TipId is the key.
         */
        public final static Property TipId = new Property(0, Long.class, "tipId", true, "TIP_ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property PicUrl = new Property(3, String.class, "picUrl", false, "PIC_URL");
        public final static Property LinkUrl = new Property(4, String.class, "linkUrl", false, "LINK_URL");
        public final static Property AdvertisementId = new Property(5, String.class, "advertisementId", false, "ADVERTISEMENT_ID");
        public final static Property ShortcutId = new Property(6, Long.class, "shortcutId", false, "SHORTCUT_ID");
    }

    public DBAccountHomeStreamTipDao(DaoConfig config) {
        super(config);
    }

    public DBAccountHomeStreamTipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // True turns a second call on an existing table into a no-op instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TIP_ID as INTEGER PRIMARY KEY aliases SQLite's row id, so a row inserted without a key
        // gets the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"DBAccountHomeStreamTip\" (" +
                "\"TIP_ID\" INTEGER PRIMARY KEY," +
                "\"TYPE\" INTEGER," +
                "\"TITLE\" TEXT," +
                "\"PIC_URL\" TEXT," +
                "\"LINK_URL\" TEXT," +
                "\"ADVERTISEMENT_ID\" TEXT," +
                "\"SHORTCUT_ID\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBAccountHomeStreamTip\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBAccountHomeStreamTip entity) {
        // The statement may still hold the last entity's values. Clearing them makes every field
        // left unbound below NULL.
        stmt.clearBindings();

        // A null tipId leaves parameter 1 NULL, and SQLite then assigns the key on insert.
        Long tipId = entity.getTipId();
        if (tipId != null) {
            stmt.bindLong(1, tipId);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(4, picUrl);
        }

        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(5, linkUrl);
        }

        String advertisementId = entity.getAdvertisementId();
        if (advertisementId != null) {
            stmt.bindString(6, advertisementId);
        }

        Long shortcutId = entity.getShortcutId();
        if (shortcutId != null) {
            stmt.bindLong(7, shortcutId);
        }
    }

    /**
     * offset is where this entity's columns start in the cursor: 0 for a plain query, more when
     * other columns come first.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBAccountHomeStreamTip readEntity(Cursor cursor, int offset) {
        DBAccountHomeStreamTip entity = new DBAccountHomeStreamTip();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBAccountHomeStreamTip entity, int offset) {
        // Each index is offset plus ordinal. For example, with offset 4 TITLE comes from column 6
        // and SHORTCUT_ID from column 10.
        entity.setTipId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLinkUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAdvertisementId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShortcutId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
    }

    /**
     * rowId equals TIP_ID because of the row id alias, so the entity now holds its stored key.
     */
    @Override
    protected Long updateKeyAfterInsert(DBAccountHomeStreamTip entity, long rowId) {
        entity.setTipId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBAccountHomeStreamTip entity) {
        if (entity != null) {
            return entity.getTipId();
        } else {
            return null;
        }
    }

    /**
     * True tells the base class it may write into the entity, such as setting its key after
     * insert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
