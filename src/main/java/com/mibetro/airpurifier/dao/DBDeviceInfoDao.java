/*
 * Maps DBDeviceInfo objects to the "deviceInfo" table, keyed by the device id string, just as the
 * device table is. The seven fields keep the same alignment: Property ordinal equals column
 * position, bind index is ordinal + 1, and cursor column is offset + ordinal. The key never comes
 * from the insert; updateKeyAfterInsert returns the device id the entity already holds. FILTER_ID
 * is a plain INTEGER column with no foreign key declared in createTable.
 */
package com.mibetro.airpurifier.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.airpurifier.model.DBDeviceInfo;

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
         * DeviceId is the primary key, which is why the DAO's key type is String.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        /**
         * The FWversion property maps to the column "F_WVERSION", the same name createTable uses.
         * Raw SQL must use that spelling as it stands.
         */
        public final static Property FWversion = new Property(1, String.class, "FWversion", false, "F_WVERSION");
        public final static Property FilterId = new Property(2, Long.class, "filterId", false, "FILTER_ID");
        public final static Property Pm25 = new Property(3, Integer.class, "pm25", false, "PM25");
        public final static Property PmStatus = new Property(4, Integer.class, "pmStatus", false, "PM_STATUS");
        public final static Property SwitchStatus = new Property(5, Integer.class, "switchStatus", false, "SWITCH_STATUS");
        public final static Property WorkMode = new Property(6, Integer.class, "workMode", false, "WORK_MODE");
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
        // DEVICE_ID is NOT NULL, so an entity with a null device id is rejected on insert, because
        // its parameter 1 stays NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceInfo\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"F_WVERSION\" TEXT ," + // 1: FWversion
                "\"FILTER_ID\" INTEGER ," + // 2: filterId
                "\"PM25\" INTEGER ," + // 3: pm25
                "\"PM_STATUS\" INTEGER ," + // 4: pmStatus
                "\"SWITCH_STATUS\" INTEGER ," + // 5: switchStatus
                "\"WORK_MODE\" INTEGER);"); // 6: workMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceInfo entity) {
        // Clearing first makes every field skipped below go in as NULL rather than keep a value
        // bound earlier on this statement.
        stmt.clearBindings();
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            // The bind index is the Property ordinal plus one: deviceId (ordinal 0) binds at 1,
            // FWversion (ordinal 1) at 2, and workMode (ordinal 6) at 7.
            stmt.bindString(1, deviceId);
        }
 
        String FWversion = entity.getFWversion();
        if (FWversion != null) {
            stmt.bindString(2, FWversion);
        }
 
        Long filterId = entity.getFilterId();
        if (filterId != null) {
            stmt.bindLong(3, filterId);
        }
 
        Integer pm25 = entity.getPm25();
        if (pm25 != null) {
            // pm25 is an Integer and binds through bindLong. readEntity reads it back with getInt.
            stmt.bindLong(4, pm25);
        }
 
        Integer pmStatus = entity.getPmStatus();
        if (pmStatus != null) {
            stmt.bindLong(5, pmStatus);
        }
 
        Integer switchStatus = entity.getSwitchStatus();
        if (switchStatus != null) {
            stmt.bindLong(6, switchStatus);
        }
 
        Integer workMode = entity.getWorkMode();
        if (workMode != null) {
            stmt.bindLong(7, workMode);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceInfo entity) {
        // Returns null for a null entity, or for one whose device id is unset.
        if(entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected String updateKeyAfterInsert(DBDeviceInfo entity, long rowId) {
        // The rowId returned by the insert is not used here, because the key is the device id the
        // caller set.
        return entity.getDeviceId();
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 7 columns starting at offset. A NULL column becomes null: for
        // example, a row that was never given a PM25 value yields a pm25 of null, not 0.
        DBDeviceInfo entity = new DBDeviceInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FWversion
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // filterId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // pm25
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // pmStatus
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // switchStatus
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // workMode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceInfo entity, int offset) {
        // Replaces every field of the given entity with this row's values, nulls included.
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFWversion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilterId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPm25(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPmStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSwitchStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setWorkMode(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        // Allows AbstractDao's in-place update and refresh for this entity.
        return true;
    }
    
}
