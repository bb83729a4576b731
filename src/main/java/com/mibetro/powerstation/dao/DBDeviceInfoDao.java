/*
 * Maps DBDeviceInfo objects to rows of the SQLite table deviceInfo for greenDAO's AbstractDao,
 * keyed by the device ID string. createTable and dropTable manage the schema. bindValues writes an
 * entity into a prepared statement, and readKey and the two readEntity methods read a row back
 * from a cursor starting at a given offset. The column order in createTable, the Property
 * ordinals, the bind indexes (ordinal + 1) and the cursor offsets must stay in step, so adding a
 * column means changing all of them together.
 */
package com.mibetro.powerstation.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.powerstation.model.DBDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "deviceInfo".
*/
public class DBDeviceInfoDao extends AbstractDao<DBDeviceInfo, String> {

    public static final String TABLENAME = "deviceInfo";

    /**
     * Properties of entity DBDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is cursor column offset + 0 and bind parameter 1; the true flag marks the
         * primary key.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property WorkMode = new Property(1, Integer.class, "workMode", false, "WORK_MODE");
        /**
         * The column is named F_WVERSION, not FWVERSION, so raw SQL must use this exact name.
         */
        public final static Property FWversion = new Property(2, String.class, "FWversion", false, "F_WVERSION");
    };


    public DBDeviceInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DBDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEVICE_ID is a NOT NULL primary key, so inserting an entity whose device ID is null
        // fails in SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceInfo\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"WORK_MODE\" INTEGER ," + // 1: workMode
                "\"F_WVERSION\" TEXT);"); // 2: FWversion
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceInfo entity) {
        // A reused statement keeps earlier bindings, so they are cleared first; a field skipped
        // below because it is null then goes in as SQL NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }
 
        Integer workMode = entity.getWorkMode();
        if (workMode != null) {
            // The Integer is widened to long for SQLite INTEGER; readEntity reads it back with
            // getInt.
            stmt.bindLong(2, workMode);
        }
 
        String FWversion = entity.getFWversion();
        if (FWversion != null) {
            stmt.bindString(3, FWversion);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceInfo entity) {
        if(entity != null) {
            // The key is the device ID itself, not a SQLite rowId; a null entity gives a null key
            // instead of an exception.
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected String updateKeyAfterInsert(DBDeviceInfo entity, long rowId) {
        // The key is supplied by the application, so the rowId from the insert is ignored and the
        // key is left unchanged.
        return entity.getDeviceId();
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset lets this read a row whose columns do not start at index 0 in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceInfo readEntity(Cursor cursor, int offset) {
        DBDeviceInfo entity = new DBDeviceInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // workMode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // FWversion
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceInfo entity, int offset) {
        // Overwrites every field of an existing object, including setting fields to null for NULL
        // columns.
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setWorkMode(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFWversion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this type may be updated in place.
        return true;
    }
    
}
