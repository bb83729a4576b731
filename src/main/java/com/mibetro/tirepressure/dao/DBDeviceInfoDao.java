/*
 * Maps DBDeviceInfo objects to rows of deviceInfo. Rows are keyed by a text device id and hold a
 * firmware version string, front and rear pressure and temperature integers, and four per-wheel
 * sensor id strings. bindValues writes the row and readEntity reads it back in the order of the
 * Properties ordinals 0 to 9, which also matches the createTable column order. Changing one of
 * these without the others would shift values into the wrong fields. The key is supplied by the
 * caller, so inserts never alter the object.
 */
package com.mibetro.tirepressure.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.tirepressure.model.DBDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "deviceInfo".
*/
public class DBDeviceInfoDao extends AbstractDao<DBDeviceInfo, String> {

    /**
     * Must equal the literal table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "deviceInfo";

    /**
     * Properties of entity DBDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary key, a String set by the caller rather than by SQLite.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        /**
         * The field FWversion maps to column F_WVERSION, and that column name is the one queries
         * and createTable must use.
         */
        public final static Property FWversion = new Property(1, String.class, "FWversion", false, "F_WVERSION");
        /**
         * Pressure and temperature are held as Integer so that a NULL column reads back as null
         * rather than 0.
         */
        public final static Property FrontPressure = new Property(2, Integer.class, "frontPressure", false, "FRONT_PRESSURE");
        public final static Property RearPressure = new Property(3, Integer.class, "rearPressure", false, "REAR_PRESSURE");
        public final static Property FrontTemperature = new Property(4, Integer.class, "frontTemperature", false, "FRONT_TEMPERATURE");
        public final static Property RearTemperature = new Property(5, Integer.class, "rearTemperature", false, "REAR_TEMPERATURE");
        /**
         * The four sensor id fields take ordinals 6 to 9 in the order LF, RF, RR, LR.
         */
        public final static Property LFSensorId = new Property(6, String.class, "LFSensorId", false, "LF_SENSOR_ID");
        public final static Property RFSensorId = new Property(7, String.class, "RFSensorId", false, "RF_SENSOR_ID");
        public final static Property RRSensorId = new Property(8, String.class, "RRSensorId", false, "RR_SENSOR_ID");
        public final static Property LRSensorId = new Property(9, String.class, "LRSensorId", false, "LR_SENSOR_ID");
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
        // Without IF NOT EXISTS this throws when deviceInfo already exists, as it would on a
        // second call against the same database.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceInfo\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"F_WVERSION\" TEXT ," + // 1: FWversion
                "\"FRONT_PRESSURE\" INTEGER ," + // 2: frontPressure
                "\"REAR_PRESSURE\" INTEGER ," + // 3: rearPressure
                "\"FRONT_TEMPERATURE\" INTEGER ," + // 4: frontTemperature
                "\"REAR_TEMPERATURE\" INTEGER ," + // 5: rearTemperature
                "\"LF_SENSOR_ID\" TEXT ," + // 6: LFSensorId
                "\"RF_SENSOR_ID\" TEXT ," + // 7: RFSensorId
                "\"RR_SENSOR_ID\" TEXT ," + // 8: RRSensorId
                "\"LR_SENSOR_ID\" TEXT);"); // 9: LRSensorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceInfo entity) {
        // Clearing first makes each null field bind as NULL instead of keeping a value from the
        // statement's previous use.
        stmt.clearBindings();
 
        // A null deviceId leaves the NOT NULL primary key NULL, and the write fails.
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(1, deviceId);
        }
 
        String FWversion = entity.getFWversion();
        if (FWversion != null) {
            stmt.bindString(2, FWversion);
        }
 
        Integer frontPressure = entity.getFrontPressure();
        if (frontPressure != null) {
            // The Integer is widened to long; e.g. a front pressure of 230 is bound as 230L to
            // parameter 3.
            stmt.bindLong(3, frontPressure);
        }
 
        Integer rearPressure = entity.getRearPressure();
        if (rearPressure != null) {
            stmt.bindLong(4, rearPressure);
        }
 
        Integer frontTemperature = entity.getFrontTemperature();
        if (frontTemperature != null) {
            stmt.bindLong(5, frontTemperature);
        }
 
        Integer rearTemperature = entity.getRearTemperature();
        if (rearTemperature != null) {
            stmt.bindLong(6, rearTemperature);
        }
 
        String LFSensorId = entity.getLFSensorId();
        if (LFSensorId != null) {
            stmt.bindString(7, LFSensorId);
        }
 
        String RFSensorId = entity.getRFSensorId();
        if (RFSensorId != null) {
            stmt.bindString(8, RFSensorId);
        }
 
        String RRSensorId = entity.getRRSensorId();
        if (RRSensorId != null) {
            // Parameter 9 is the RR sensor and 10 the LR sensor, following the ordinal order
            // rather than a left-to-right one.
            stmt.bindString(9, RRSensorId);
        }
 
        String LRSensorId = entity.getLRSensorId();
        if (LRSensorId != null) {
            stmt.bindString(10, LRSensorId);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceInfo entity) {
        if(entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected String updateKeyAfterInsert(DBDeviceInfo entity, long rowId) {
        // Returns the existing deviceId and ignores rowId, since the key is not the SQLite row id.
        return entity.getDeviceId();
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the column at offset as text; offset is where this entity's block begins in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceInfo readEntity(Cursor cursor, int offset) {
        // A NULL column yields null for that field; e.g. a row whose FRONT_PRESSURE is NULL gives
        // getFrontPressure() returning null, not 0.
        DBDeviceInfo entity = new DBDeviceInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FWversion
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // frontPressure
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // rearPressure
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // frontTemperature
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // rearTemperature
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // LFSensorId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // RFSensorId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // RRSensorId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // LRSensorId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceInfo entity, int offset) {
        // Refreshes an existing object in place, overwriting every field, including those that are
        // now NULL.
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFWversion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFrontPressure(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRearPressure(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFrontTemperature(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRearTemperature(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLFSensorId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRFSensorId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRRSensorId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLRSensorId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
