/*
 * Maps DBDeviceFilterElement objects to the "filterElement" table, keyed by a Long id that SQLite
 * can assign on insert. The eight fields follow the same layout as the other DAOs: Property
 * ordinal, column position, bind index minus one and cursor offset all match. Unlike the
 * string-keyed tables, here the key can come from the insert. A null id stays NULL in the
 * statement, SQLite chooses the row id, and updateKeyAfterInsert stores it on the entity.
 * DEVICE_ID has no constraint in createTable, so several rows may carry the same device id.
 */
package com.mibetro.airpurifier.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.airpurifier.model.DBDeviceFilterElement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "filterElement".
*/
public class DBDeviceFilterElementDao extends AbstractDao<DBDeviceFilterElement, Long> {

    public static final String TABLENAME = "filterElement";

    /**
     * Properties of entity DBDeviceFilterElement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The id property maps to the column "_id", not to an upper-case form of its name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property FilterType = new Property(2, Integer.class, "filterType", false, "FILTER_TYPE");
        public final static Property LastUpdateTime = new Property(3, Long.class, "lastUpdateTime", false, "LAST_UPDATE_TIME");
        public final static Property SpeedTime = new Property(4, Integer.class, "speedTime", false, "SPEED_TIME");
        public final static Property StandardTime = new Property(5, Integer.class, "standardTime", false, "STANDARD_TIME");
        public final static Property SilentTime = new Property(6, Integer.class, "silentTime", false, "SILENT_TIME");
        /**
         * AirCache is the only Double field and the only REAL column. It is written with
         * bindDouble and read with getDouble.
         */
        public final static Property AirCache = new Property(7, Double.class, "airCache", false, "AIR_CACHE");
    };


    public DBDeviceFilterElementDao(DaoConfig config) {
        super(config);
    }
    
    public DBDeviceFilterElementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"filterElement\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" TEXT ," + // 1: deviceId
                "\"FILTER_TYPE\" INTEGER ," + // 2: filterType
                "\"LAST_UPDATE_TIME\" INTEGER ," + // 3: lastUpdateTime
                "\"SPEED_TIME\" INTEGER ," + // 4: speedTime
                "\"STANDARD_TIME\" INTEGER ," + // 5: standardTime
                "\"SILENT_TIME\" INTEGER ," + // 6: silentTime
                "\"AIR_CACHE\" REAL);"); // 7: airCache
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"filterElement\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceFilterElement entity) {
        // Resets all eight parameters to NULL, so each null field below is written as NULL rather
        // than a value from a previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite picks a new rowid. A non-null id is
        // written exactly as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }
 
        Integer filterType = entity.getFilterType();
        if (filterType != null) {
            stmt.bindLong(3, filterType);
        }
 
        Long lastUpdateTime = entity.getLastUpdateTime();
        if (lastUpdateTime != null) {
            stmt.bindLong(4, lastUpdateTime);
        }
 
        Integer speedTime = entity.getSpeedTime();
        if (speedTime != null) {
            stmt.bindLong(5, speedTime);
        }
 
        Integer standardTime = entity.getStandardTime();
        if (standardTime != null) {
            stmt.bindLong(6, standardTime);
        }
 
        Integer silentTime = entity.getSilentTime();
        if (silentTime != null) {
            stmt.bindLong(7, silentTime);
        }
 
        Double airCache = entity.getAirCache();
        if (airCache != null) {
            // airCache has ordinal 7, so it binds at parameter 8, the last one.
            stmt.bindDouble(8, airCache);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DBDeviceFilterElement entity) {
        if(entity != null) {
            // Returns null both for a null entity and for an entity not yet inserted, whose id is
            // still null.
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected Long updateKeyAfterInsert(DBDeviceFilterElement entity, long rowId) {
        // rowId is the value SQLite returned for the insert, which equals _id because _id is the
        // rowid. Example: if the highest id ever used is 41, inserting with a null id gives rowId
        // 42, and the entity's id becomes 42.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, read as a long unless it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceFilterElement readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 8 consecutive columns starting at offset. For example, with
        // offset 0, airCache comes from column 7.
        DBDeviceFilterElement entity = new DBDeviceFilterElement(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // filterType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // lastUpdateTime
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // speedTime
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // standardTime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // silentTime
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7) // airCache
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceFilterElement entity, int offset) {
        // Refills an existing entity from the row, replacing every field, including setting fields
        // to null for NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilterType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLastUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSpeedTime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStandardTime(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSilentTime(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAirCache(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao's update and refresh paths act on filter element entities.
        return true;
    }
    
}
