/*
 * Maps DBDownloadMarker entities to rows of the SQLite table "downloadMarker" for greenDAO, whose
 * AbstractDao calls these overrides when it writes or reads rows. createTable fixes the column
 * order as deviceId, deviceType, fileName, pk, isDownload. The Properties ordinals, the 1-based
 * bind indexes in bindValues and the 0-based cursor offsets in readKey and readEntity all follow
 * that same order, so they must change together. Rows are keyed by the entity's own string pk
 * rather than by SQLite's row id.
 */
package com.mibetro.dashcam.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.dashcam.model.DBDownloadMarker;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "downloadMarker".
 */
public class DBDownloadMarkerDao extends AbstractDao<DBDownloadMarker, String> {

    /**
     * Must match the table name spelled out in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "downloadMarker";

    /**
     * Properties of entity DBDownloadMarker.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 follow the createTable column order; each bind index is the ordinal plus
         * one.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property DeviceType = new Property(1, Integer.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        /**
         * Pk is the only property marked as primary key, and it sits at ordinal 3, so the key is
         * not the first column.
         */
        public final static Property Pk = new Property(3, String.class, "pk", true, "PK");
        public final static Property IsDownload = new Property(4, Boolean.class, "isDownload", false, "IS_DOWNLOAD");
    }

    public DBDownloadMarkerDao(DaoConfig config) {
        super(config);
    }

    public DBDownloadMarkerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"downloadMarker\" (" +
                "\"DEVICE_ID\" TEXT," + // 0: deviceId
                "\"DEVICE_TYPE\" INTEGER," + // 1: deviceType
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"PK\" TEXT PRIMARY KEY NOT NULL ," + // 3: pk
                "\"IS_DOWNLOAD\" INTEGER);"); // 4: isDownload
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"downloadMarker\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDownloadMarker entity) {
        // The statement is reused across entities, so clearing first keeps a null field from
        // inheriting the previous entity's value; a parameter left unbound is written as SQL NULL.
        stmt.clearBindings();
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }
        Integer deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindLong(2, deviceType);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
        String pk = entity.getPk();
        if (pk != null) {
            // If pk is null, parameter 4 stays NULL, and the PRIMARY KEY NOT NULL column rejects
            // the row.
            stmt.bindString(4, pk);
        }
        Boolean isDownload = entity.getIsDownload();
        if (isDownload != null) {
            // SQLite has no boolean type, so true is stored as 1 and false as 0 in the INTEGER
            // column.
            stmt.bindLong(5, isDownload ? 1L : 0L);
        }
    }

    @Override
    public String getKey(DBDownloadMarker entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getPk() : null;
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the fourth column, so with offset 0 this reads column 3; a nonzero offset
        // lets the same code read a row whose columns start further along the cursor.
        return cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }

    @Override
    public DBDownloadMarker readEntity(Cursor cursor, int offset) {
        // The arguments must be in the DBDownloadMarker constructor's parameter order, which here
        // matches the column order.
        return new DBDownloadMarker( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // deviceType
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pk
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // isDownload
        );
    }

    @Override
    public void readEntity(Cursor cursor, DBDownloadMarker entity, int offset) {
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDeviceType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPk(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any nonzero stored value reads back as true, and SQL NULL stays null, so isDownload
        // keeps three states: true, false and unset.
        entity.setIsDownload(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected String updateKeyAfterInsert(DBDownloadMarker entity, long rowId) {
        // The key is the entity's own string, so rowId is ignored; a TEXT primary key is not the
        // row id alias.
        return entity.getPk();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows for this entity.
        return true;
    }
}
