/*
 * Maps DBDeviceHistory objects to rows of deviceHistory, where each row holds a device id, a start
 * time and a raw byte payload under an auto-incremented numeric key. Unlike the two device tables,
 * the key here comes from SQLite. An insert leaves a null id unbound, and updateKeyAfterInsert
 * copies the new row id back into the object.
 */
package com.mibetro.tirepressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.tirepressure.model.DBDeviceHistory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "deviceHistory".
*/
public class DBDeviceHistoryDao extends AbstractDao<DBDeviceHistory, Long> {

    /**
     * Must equal the literal table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "deviceHistory";

    /**
     * Properties of entity DBDeviceHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Maps to column _id; ordinal 0 puts it first in every cursor block, which readKey relies
         * on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property StartTs = new Property(2, Long.class, "startTs", false, "START_TS");
        public final static Property Data = new Property(3, byte[].class, "data", false, "DATA");
    };


    public DBDeviceHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public DBDeviceHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that keep rising and are not reused after rows
        // are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceHistory\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" TEXT ," + // 1: deviceId
                "\"START_TS\" INTEGER ," + // 2: startTs
                "\"DATA\" BLOB);"); // 3: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceHistory\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceHistory entity) {
        // Cleared first so that fields left null, such as the missing id of a new record, become
        // NULL rather than the previous entity's values.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, letting SQLite choose the next key; a set id is
        // written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
 
        Long startTs = entity.getStartTs();
        if (startTs != null) {
            stmt.bindLong(3, startTs);
        }
 
        byte[] data = entity.getData();
        if (data != null) {
            // Only a null array leaves DATA NULL; any array, whatever its length, is bound as a
            // blob.
            stmt.bindBlob(4, data);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBDeviceHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected Long updateKeyAfterInsert(DBDeviceHistory entity, long rowId) {
        // Writes the new row id into the entity, e.g. an insert that gets row 42 leaves getId()
        // returning 42, so the object can later be updated by that key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key with getLong, so the column at offset must be _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceHistory readEntity(Cursor cursor, int offset) {
        DBDeviceHistory entity = new DBDeviceHistory(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // startTs
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3) // data
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartTs(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
