/*
 * Maps DBGpsInfo records (times, speeds, distance, path strings and device fields) to the gpsInfo
 * SQLite table for the greenDAO base class. Unlike the string-keyed tables, ID is an INTEGER
 * PRIMARY KEY AUTOINCREMENT column. An entity inserted with a null ID therefore gets its key from
 * SQLite, and updateKeyAfterInsert copies that rowId back onto it. bindValues and readEntity walk
 * the fifteen columns in the order of Properties and CREATE TABLE: the bind position is the
 * ordinal plus one, and the cursor column is offset plus the ordinal.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBGpsInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "gpsInfo".
 */
public class DBGpsInfoDao extends AbstractDao<DBGpsInfo, Long> {

    public static final String TABLENAME = "gpsInfo";

    /**
     * Properties of entity DBGpsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ID is ordinal 0 and the only primary-key property; it is a Long so that null can mean
         * "not yet inserted".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property StartTime = new Property(1, Long.class, "startTime", false, "START_TIME");
        public final static Property AvgSpeed = new Property(2, Double.class, "avgSpeed", false, "AVG_SPEED");
        public final static Property MaxSpeed = new Property(3, Double.class, "maxSpeed", false, "MAX_SPEED");
        public final static Property EndTime = new Property(4, Long.class, "endTime", false, "END_TIME");
        public final static Property UserId = new Property(5, Long.class, "userId", false, "USER_ID");
        public final static Property Duration = new Property(6, String.class, "duration", false, "DURATION");
        public final static Property Distance = new Property(7, Double.class, "distance", false, "DISTANCE");
        public final static Property Path = new Property(8, String.class, "path", false, "PATH");
        public final static Property DeviceId = new Property(9, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property DeviceChannel = new Property(10, Long.class, "deviceChannel", false, "DEVICE_CHANNEL");
        public final static Property DeviceModule = new Property(11, Integer.class, "deviceModule", false, "DEVICE_MODULE");
        public final static Property DeviceType = new Property(12, Integer.class, "deviceType", false, "DEVICE_TYPE");
        /**
         * UPLOAD is Boolean in Java but INTEGER in SQLite; bindValues writes 1 or 0 and readEntity
         * maps any nonzero value back to true.
         */
        public final static Property Upload = new Property(13, Boolean.class, "upload", false, "UPLOAD");
        public final static Property PathVersion = new Property(14, String.class, "pathVersion", false, "PATH_VERSION");
    }

    public DBGpsInfoDao(DaoConfig config) {
        super(config);
    }

    public DBGpsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite pick a new ID above any ever used in this table, so IDs of
        // deleted rows are not handed out again; with ifNotExists true an existing table is left
        // as it is.
        db.execSQL("CREATE TABLE " + constraint + "\"gpsInfo\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"START_TIME\" INTEGER," +
                "\"AVG_SPEED\" REAL," +
                "\"MAX_SPEED\" REAL," +
                "\"END_TIME\" INTEGER," +
                "\"USER_ID\" INTEGER," +
                "\"DURATION\" TEXT," +
                "\"DISTANCE\" REAL," +
                "\"PATH\" TEXT," +
                "\"DEVICE_ID\" TEXT," +
                "\"DEVICE_CHANNEL\" INTEGER," +
                "\"DEVICE_MODULE\" INTEGER," +
                "\"DEVICE_TYPE\" INTEGER," +
                "\"UPLOAD\" INTEGER," +
                "\"PATH_VERSION\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the statement fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"gpsInfo\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBGpsInfo entity) {
        // Clearing first matters here: a null ID left unbound becomes NULL, which lets SQLite
        // assign the next key on insert.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Positions run from 1 to 15 in Properties order, so a new column needs its own
            // position here and the matching index in readEntity.
            stmt.bindLong(1, id);
        }

        Long startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(2, startTime);
        }

        Double avgSpeed = entity.getAvgSpeed();
        if (avgSpeed != null) {
            stmt.bindDouble(3, avgSpeed);
        }

        Double maxSpeed = entity.getMaxSpeed();
        if (maxSpeed != null) {
            stmt.bindDouble(4, maxSpeed);
        }

        Long endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(5, endTime);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(6, userId);
        }

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(7, duration);
        }

        Double distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(8, distance);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(9, path);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(10, deviceId);
        }

        Long deviceChannel = entity.getDeviceChannel();
        if (deviceChannel != null) {
            stmt.bindLong(11, deviceChannel);
        }

        Integer deviceModule = entity.getDeviceModule();
        if (deviceModule != null) {
            // Integer values are widened to long for binding; readEntity reads them back with
            // getInt.
            stmt.bindLong(12, deviceModule);
        }

        Integer deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindLong(13, deviceType);
        }

        Boolean upload = entity.getUpload();
        if (upload != null) {
            // Example: upload true binds 1, false binds 0, and null binds nothing, so the column
            // stays NULL.
            stmt.bindLong(14, upload ? 1L : 0L);
        }

        String pathVersion = entity.getPathVersion();
        if (pathVersion != null) {
            stmt.bindString(15, pathVersion);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first entity column, so it is read at offset + 0; a NULL ID yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBGpsInfo readEntity(Cursor cursor, int offset) {
        // A new entity is filled by the three-argument overload, so both paths read columns the
        // same way.
        DBGpsInfo entity = new DBGpsInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBGpsInfo entity, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code works when
        // they follow other columns; each column is checked for NULL first so that missing values
        // stay null instead of becoming 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setAvgSpeed(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setMaxSpeed(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUserId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDuration(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDistance(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDeviceId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDeviceChannel(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setDeviceModule(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDeviceType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        // getShort(...) != 0 turns 1 into true and 0 into false; NULL keeps upload null rather
        // than false.
        entity.setUpload(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setPathVersion(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected Long updateKeyAfterInsert(DBGpsInfo entity, long rowId) {
        // Example: inserting an entity with a null ID that SQLite stores as row 42 sets the
        // entity's ID to 42 and returns 42; with an ID already set, the INTEGER PRIMARY KEY is the
        // rowid, so rowId equals that ID.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBGpsInfo entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class it may treat these entities as modifiable, which
        // fits updateKeyAfterInsert writing the new rowId into the entity.
        return true;
    }

}
