/*
 * Maps DBBanner entities to the table "Banner", whose name differs from the class, through
 * greenDAO's AbstractDao, keyed by pk. bindValues writes the seven fields into parameters 1 to 7
 * in Properties order. readEntity reads them back from columns offset to offset + 6 in the same
 * order. A null field is never bound, so it is stored and read back as null.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBBanner;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "Banner".
 */
public class DBBannerDao extends AbstractDao<DBBanner, Long> {

    /**
     * Unlike the other tables in this package, the name is not the entity's class name, so queries
     * must use this constant or "Banner".
     */
    public static final String TABLENAME = "Banner";

    /**
     * Properties of entity DBBanner.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Pk = new Property(0, Long.class, "pk", true, "PK");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        /**
         * Location is a Short over an INTEGER column; bindLong widens it and getShort reads it
         * back.
         */
        public final static Property Location = new Property(2, Short.class, "location", false, "LOCATION");
        public final static Property PicUrl = new Property(3, String.class, "picUrl", false, "PIC_URL");
        public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
        public final static Property LinkUrl = new Property(5, String.class, "linkUrl", false, "LINK_URL");
        public final static Property AdvertisementId = new Property(6, String.class, "advertisementId", false, "ADVERTISEMENT_ID");
    }

    public DBBannerDao(DaoConfig config) {
        super(config);
    }

    public DBBannerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Only the optional IF NOT EXISTS prefix varies between calls.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Each name is double-quoted in the SQL, which also lets a column be called TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"Banner\" (" +
                "\"PK\" INTEGER PRIMARY KEY," +
                "\"TYPE\" INTEGER," +
                "\"LOCATION\" INTEGER," +
                "\"PIC_URL\" TEXT," +
                "\"TEXT\" TEXT," +
                "\"LINK_URL\" TEXT," +
                "\"ADVERTISEMENT_ID\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the DROP fails if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Banner\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBBanner entity) {
        // Clears bindings left from the previous row, so unbound parameters are NULL.
        stmt.clearBindings();

        // A null pk stays NULL, so SQLite assigns the next row id as the key on insert.
        Long pk = entity.getPk();
        if (pk != null) {
            stmt.bindLong(1, pk);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        Short location = entity.getLocation();
        if (location != null) {
            stmt.bindLong(3, location);
        }

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(4, picUrl);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(5, text);
        }

        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(6, linkUrl);
        }

        String advertisementId = entity.getAdvertisementId();
        if (advertisementId != null) {
            stmt.bindString(7, advertisementId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity and fills it through the three-argument readEntity.
     */
    @Override
    public DBBanner readEntity(Cursor cursor, int offset) {
        DBBanner entity = new DBBanner();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Column offset + n holds the field with ordinal n; for example, with offset 0 TEXT is column
     * 4.
     */
    @Override
    public void readEntity(Cursor cursor, DBBanner entity, int offset) {
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLocation(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2));
        entity.setPicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLinkUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAdvertisementId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * The insert's row id equals PK here, so it becomes the entity's key.
     */
    @Override
    protected Long updateKeyAfterInsert(DBBanner entity, long rowId) {
        entity.setPk(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key.
     */
    @Override
    public Long getKey(DBBanner entity) {
        if (entity != null) {
            return entity.getPk();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
