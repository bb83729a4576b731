/*
 * Maps DBSubDeviceInfo entities to rows of the SQLite table "subDeviceInfo" for greenDAO, whose
 * AbstractDao calls these overrides when it writes or reads rows. createTable fixes the column
 * order as pk, id, type, offlineDeviceId, content, unbind. The Properties ordinals, the 1-based
 * bind indexes and the 0-based cursor offsets all follow that order. The string pk in the first
 * column is the key, while id is an ordinary nullable INTEGER column that has no link to SQLite's
 * row id.
 */
package com.mibetro.dashcam.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.dashcam.model.DBSubDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "subDeviceInfo".
 */
public class DBSubDeviceInfoDao extends AbstractDao<DBSubDeviceInfo, String> {

    /**
     * Must match the table name spelled out in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "subDeviceInfo";

    /**
     * Properties of entity DBSubDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Pk is the only property flagged as primary key, at ordinal 0, so readKey reads the first
         * column of the row.
         */
        public final static Property Pk = new Property(0, String.class, "pk", true, "PK");
        /**
         * Id is not the key (flag false), so greenDAO does not fill it in after an insert.
         */
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property OfflineDeviceId = new Property(3, String.class, "offlineDeviceId", false, "OFFLINE_DEVICE_ID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        /**
         * Ordinals 0 to 5 match the createTable column order; each bind index is the ordinal plus
         * one.
         */
        public final static Property Unbind = new Property(5, Boolean.class, "unbind", false, "UNBIND");
    }

    public DBSubDeviceInfoDao(DaoConfig config) {
        super(config);
    }

    public DBSubDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"subDeviceInfo\" (" +
                "\"PK\" TEXT PRIMARY KEY NOT NULL ," + // 0: pk
                "\"ID\" INTEGER," + // 1: id
                "\"TYPE\" INTEGER," + // 2: type
                "\"OFFLINE_DEVICE_ID\" TEXT," + // 3: offlineDeviceId
                "\"CONTENT\" TEXT," + // 4: content
                "\"UNBIND\" INTEGER);"); // 5: unbind
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"subDeviceInfo\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBSubDeviceInfo entity) {
        // The statement is reused, so clearing the bindings first stops a null field from carrying
        // over the previous entity's value; unbound parameters are written as SQL NULL.
        stmt.clearBindings();
        String pk = entity.getPk();
        // If pk is null, parameter 1 stays NULL and the PRIMARY KEY NOT NULL column rejects the
        // row.
        if (pk != null) {
            stmt.bindString(1, pk);
        }
        Long id = entity.getId();
        if (id != null) {
            // The Long is unboxed here; it is reached only when non-null, so no
            // NullPointerException occurs.
            stmt.bindLong(2, id);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
        String offlineDeviceId = entity.getOfflineDeviceId();
        if (offlineDeviceId != null) {
            stmt.bindString(4, offlineDeviceId);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        Boolean unbind = entity.getUnbind();
        if (unbind != null) {
            // Stored as 1 for true and 0 for false in the INTEGER column.
            stmt.bindLong(6, unbind ? 1L : 0L);
        }
    }

    @Override
    public String getKey(DBSubDeviceInfo entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getPk() : null;
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // With offset 0 this reads column 0, the PK; the offset lets the same code read a row
        // whose columns start later in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DBSubDeviceInfo readEntity(Cursor cursor, int offset) {
        // The arguments must follow the DBSubDeviceInfo constructor's parameter order, which here
        // matches the column order.
        return new DBSubDeviceInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pk
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // offlineDeviceId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // unbind
        );
    }

    @Override
    public void readEntity(Cursor cursor, DBSubDeviceInfo entity, int offset) {
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOfflineDeviceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Any nonzero value reads as true, and NULL stays null, so unbind has three states: true,
        // false and unset.
        entity.setUnbind(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected String updateKeyAfterInsert(DBSubDeviceInfo entity, long rowId) {
        // The key comes from the entity's own pk, so rowId is ignored; a TEXT primary key is not
        // the row id alias.
        return entity.getPk();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows for this entity.
        return true;
    }
}
