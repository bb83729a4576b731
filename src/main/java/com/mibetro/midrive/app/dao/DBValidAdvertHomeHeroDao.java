/*
 * Maps DBValidAdvertHomeHero objects to the ValidAdvertHomeHero table for greenDAO: an
 * auto-incremented ID plus four text columns. bindValues fills a statement from an entity, and
 * readEntity fills an entity from a cursor, both in createTable's column order. So the Property
 * ordinals 0 to 4, the bind indexes 1 to 5 and the cursor offsets 0 to 4 must stay in step when a
 * column changes.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ValidAdvertHomeHero".
 */
public class DBValidAdvertHomeHeroDao extends AbstractDao<DBValidAdvertHomeHero, Long> {

    public static final String TABLENAME = "ValidAdvertHomeHero";

    /**
     * Properties of entity DBValidAdvertHomeHero.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 follow the column order of createTable; Id is the only primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property AdvertisementId = new Property(1, String.class, "advertisementId", false, "ADVERTISEMENT_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property PicUrl = new Property(3, String.class, "picUrl", false, "PIC_URL");
        public final static Property LinkUrl = new Property(4, String.class, "linkUrl", false, "LINK_URL");
    }

    public DBValidAdvertHomeHeroDao(DaoConfig config) {
        super(config);
    }

    public DBValidAdvertHomeHeroDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is an AUTOINCREMENT key, so an entity inserted with a null id gets a new SQLite
        // rowid; the four text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ValidAdvertHomeHero\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"ADVERTISEMENT_ID\" TEXT," +
                "\"TITLE\" TEXT," +
                "\"PIC_URL\" TEXT," +
                "\"LINK_URL\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true turns dropping a missing table into a no-op rather than an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ValidAdvertHomeHero\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBValidAdvertHomeHero entity) {
        // The statement is reused across entities, so it is cleared first; any null field skipped
        // below is then bound as NULL, not left with the previous entity's value.
        stmt.clearBindings();

        // The bind index is the Property ordinal plus one because SQLiteStatement parameters count
        // from 1; for example, LinkUrl, ordinal 4, binds at 5.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String advertisementId = entity.getAdvertisementId();
        if (advertisementId != null) {
            stmt.bindString(2, advertisementId);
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
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column at offset, which is the start of this entity's columns within
        // the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBValidAdvertHomeHero readEntity(Cursor cursor, int offset) {
        DBValidAdvertHomeHero entity = new DBValidAdvertHomeHero();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBValidAdvertHomeHero entity, int offset) {
        // isNull is checked before each read so a NULL column becomes a null field; for ID,
        // getLong alone would give 0 instead.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAdvertisementId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLinkUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(DBValidAdvertHomeHero entity, long rowId) {
        // Copies SQLite's new row ID into the entity so it can be updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBValidAdvertHomeHero entity) {
        // A null entity gives a null key; otherwise the entity's own id is returned, null if it
        // has none.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Allows updates and refreshes on this entity type.
        return true;
    }

}
