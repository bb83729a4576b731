/*
 * Maps DBTripAlarm objects to rows of the TripAlarm SQLite table for greenDAO. Properties gives
 * each column's ordinal and name, and createTable and dropTable manage the schema. bindValues
 * writes an entity into an insert or update statement, and readKey and readEntity rebuild it from
 * a cursor. All of these share one column order with ID first, so a column's Property ordinal, its
 * statement index minus one and its cursor offset from the entity's start stay equal. Adding or
 * moving a column means changing every one of them together.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBTripAlarm;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TripAlarm".
 */
public class DBTripAlarmDao extends AbstractDao<DBTripAlarm, Long> {

    public static final String TABLENAME = "TripAlarm";

    /**
     * Properties of entity DBTripAlarm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 10 follow the column order of createTable; Id is the only property marked
         * as primary key, by the fourth argument.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property AlarmId = new Property(1, String.class, "alarmId", false, "ALARM_ID");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(3, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property TripStartTs = new Property(4, Long.class, "tripStartTs", false, "TRIP_START_TS");
        public final static Property TripEndTs = new Property(5, Long.class, "tripEndTs", false, "TRIP_END_TS");
        public final static Property AlramType = new Property(6, Integer.class, "alramType", false, "ALRAM_TYPE");
        public final static Property VideoLocalName = new Property(7, String.class, "videoLocalName", false, "VIDEO_LOCAL_NAME");
        public final static Property CreateTimestamp = new Property(8, Long.class, "createTimestamp", false, "CREATE_TIMESTAMP");
        public final static Property CreateTime = new Property(9, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property FetchedAt = new Property(10, Long.class, "fetchedAt", false, "FETCHED_AT");
    }

    public DBTripAlarmDao(DaoConfig config) {
        super(config);
    }

    public DBTripAlarmDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of throwing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is an AUTOINCREMENT primary key, so a row inserted with no bound ID gets a fresh
        // rowid from SQLite, never one of a deleted row. Every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TripAlarm\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"ALARM_ID\" TEXT," +
                "\"USER_ID\" INTEGER," +
                "\"DEVICE_ID\" TEXT," +
                "\"TRIP_START_TS\" INTEGER," +
                "\"TRIP_END_TS\" INTEGER," +
                "\"ALRAM_TYPE\" INTEGER," +
                "\"VIDEO_LOCAL_NAME\" TEXT," +
                "\"CREATE_TIMESTAMP\" INTEGER," +
                "\"CREATE_TIME\" INTEGER," +
                "\"FETCHED_AT\" INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws; DaoMaster's upgrade path
        // passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TripAlarm\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBTripAlarm entity) {
        // The statement is reused for many entities. Clearing first leaves every field skipped
        // below as NULL instead of the previous entity's value.
        stmt.clearBindings();

        // SQLiteStatement parameters count from 1, so each index is the Property ordinal plus one.
        // A null id leaves ID NULL and lets SQLite assign it.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String alarmId = entity.getAlarmId();
        if (alarmId != null) {
            stmt.bindString(2, alarmId);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(4, deviceId);
        }

        Long tripStartTs = entity.getTripStartTs();
        if (tripStartTs != null) {
            stmt.bindLong(5, tripStartTs);
        }

        Long tripEndTs = entity.getTripEndTs();
        if (tripEndTs != null) {
            stmt.bindLong(6, tripEndTs);
        }

        // The Integer is widened to long for bindLong; readEntity reads it back with getInt.
        Integer alramType = entity.getAlramType();
        if (alramType != null) {
            stmt.bindLong(7, alramType);
        }

        String videoLocalName = entity.getVideoLocalName();
        if (videoLocalName != null) {
            stmt.bindString(8, videoLocalName);
        }

        Long createTimestamp = entity.getCreateTimestamp();
        if (createTimestamp != null) {
            stmt.bindLong(9, createTimestamp);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(10, createTime);
        }

        Long fetchedAt = entity.getFetchedAt();
        if (fetchedAt != null) {
            stmt.bindLong(11, fetchedAt);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and ID is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DBTripAlarm readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it through the three-argument overload, so column
        // reading lives in one place.
        DBTripAlarm entity = new DBTripAlarm();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DBTripAlarm entity, int offset) {
        // isNull is checked before each read because getLong and getInt return 0 for a NULL
        // column. Example: a row whose TRIP_END_TS is NULL gives getTripEndTs() == null, not 0L.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlarmId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDeviceId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTripStartTs(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setTripEndTs(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setAlramType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setVideoLocalName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateTimestamp(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCreateTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setFetchedAt(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(DBTripAlarm entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so later updates and deletes find its
        // row; the returned value is the key the DAO files the entity under.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBTripAlarm entity) {
        // A null entity yields a null key; otherwise whatever id the entity holds is returned,
        // null if none was set.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets this DAO run updates and refreshes on DBTripAlarm entities.
        return true;
    }

}
