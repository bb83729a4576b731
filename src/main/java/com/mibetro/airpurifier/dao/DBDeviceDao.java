/*
 * Maps DBDevice objects to rows of the SQLite "device" table for greenDAO's AbstractDao, keyed by
 * the device id string the caller sets. Each Property ordinal is also the field's column position.
 * createTable lays the columns out in that order, bindValues writes each field at parameter
 * ordinal + 1, and both readEntity methods and readKey read cursor column offset + ordinal.
 * Adding, removing or reordering a field therefore means changing the Property, the CREATE TABLE
 * column, the bind index and the cursor index together. Null fields are stored as SQL NULL and
 * read back as Java null, never as 0 or false.
 */
package com.mibetro.airpurifier.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.airpurifier.model.DBDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "device".
*/
public class DBDeviceDao extends AbstractDao<DBDevice, String> {

    /**
     * createTable and dropTable spell the table name out in their own SQL strings, so renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "device";

    /**
     * Properties of entity DBDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * DeviceId is the only property marked as primary key, and its String type is why the
         * DAO's key type is String.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Ssid = new Property(4, String.class, "ssid", false, "SSID");
        public final static Property ConnectKey = new Property(5, String.class, "connectKey", false, "CONNECT_KEY");
        public final static Property Channel = new Property(6, Long.class, "channel", false, "CHANNEL");
        public final static Property Module = new Property(7, Integer.class, "module", false, "MODULE");
        public final static Property BindAblity = new Property(8, Integer.class, "bindAblity", false, "BIND_ABLITY");
        public final static Property BindAblityName = new Property(9, String.class, "bindAblityName", false, "BIND_ABLITY_NAME");
        public final static Property BindType = new Property(10, Integer.class, "bindType", false, "BIND_TYPE");
        public final static Property AccountCarId = new Property(11, Long.class, "accountCarId", false, "ACCOUNT_CAR_ID");
        public final static Property BindTime = new Property(12, Long.class, "bindTime", false, "BIND_TIME");
        /**
         * LocalData is a Boolean field but is stored in an INTEGER column as 1 or 0; see
         * bindValues and readEntity.
         */
        public final static Property LocalData = new Property(13, Boolean.class, "localData", false, "LOCAL_DATA");
        public final static Property CreateTimeStamp = new Property(14, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(15, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
    };


    /**
     * DaoSession uses the two-argument constructor below. This one builds the DAO without a
     * session.
     */
    public DBDeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DBDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists instead
        // of throwing. DaoMaster.OpenHelper passes false because it runs on a new database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEVICE_ID is TEXT PRIMARY KEY NOT NULL, so inserting an entity with a null device id
        // fails. bindValues leaves parameter 1 as NULL, and SQLite rejects the row with a
        // constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"device\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"USER_ID\" INTEGER ," + // 1: userId
                "\"TYPE\" INTEGER ," + // 2: type
                "\"NICK_NAME\" TEXT ," + // 3: nickName
                "\"SSID\" TEXT ," + // 4: ssid
                "\"CONNECT_KEY\" TEXT ," + // 5: connectKey
                "\"CHANNEL\" INTEGER ," + // 6: channel
                "\"MODULE\" INTEGER ," + // 7: module
                "\"BIND_ABLITY\" INTEGER ," + // 8: bindAblity
                "\"BIND_ABLITY_NAME\" TEXT ," + // 9: bindAblityName
                "\"BIND_TYPE\" INTEGER ," + // 10: bindType
                "\"ACCOUNT_CAR_ID\" INTEGER ," + // 11: accountCarId
                "\"BIND_TIME\" INTEGER ," + // 12: bindTime
                "\"LOCAL_DATA\" INTEGER ," + // 13: localData
                "\"CREATE_TIME_STAMP\" INTEGER ," + // 14: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER);"); // 15: updateTimeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws an SQLiteException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"device\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDevice entity) {
        // clearBindings resets every parameter to NULL. Each field skipped below because it is
        // null is then written as NULL, not as a value left over from an earlier bind of the same
        // statement.
        stmt.clearBindings();
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            // Bind indexes are 1-based, one more than the Property ordinal: deviceId (ordinal 0)
            // binds at 1, and updateTimeStamp (ordinal 15) binds at 16.
            stmt.bindString(1, deviceId);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer fields bind through bindLong. The int widens to a long without loss, and
            // readEntity narrows it back with getInt.
            stmt.bindLong(3, type);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(5, ssid);
        }
 
        String connectKey = entity.getConnectKey();
        if (connectKey != null) {
            stmt.bindString(6, connectKey);
        }
 
        Long channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(7, channel);
        }
 
        Integer module = entity.getModule();
        if (module != null) {
            stmt.bindLong(8, module);
        }
 
        Integer bindAblity = entity.getBindAblity();
        if (bindAblity != null) {
            stmt.bindLong(9, bindAblity);
        }
 
        String bindAblityName = entity.getBindAblityName();
        if (bindAblityName != null) {
            stmt.bindString(10, bindAblityName);
        }
 
        Integer bindType = entity.getBindType();
        if (bindType != null) {
            stmt.bindLong(11, bindType);
        }
 
        Long accountCarId = entity.getAccountCarId();
        if (accountCarId != null) {
            stmt.bindLong(12, accountCarId);
        }
 
        Long bindTime = entity.getBindTime();
        if (bindTime != null) {
            stmt.bindLong(13, bindTime);
        }
 
        Boolean localData = entity.getLocalData();
        if (localData != null) {
            // true is stored as 1 and false as 0. readEntity reads any nonzero value back as true.
            stmt.bindLong(14, localData ? 1L: 0L);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(15, createTimeStamp);
        }
 
        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            stmt.bindLong(16, updateTimeStamp);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDevice entity) {
        // Returns null for a null entity instead of throwing, and also for an entity whose device
        // id is not set.
        if(entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected String updateKeyAfterInsert(DBDevice entity, long rowId) {
        // The key is the device id the caller supplied. The rowId SQLite returns for the insert is
        // ignored, and the entity is not modified.
        return entity.getDeviceId();
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, so the same code works
        // when other columns come first. The key is the first of these columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDevice readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 16 consecutive columns starting at offset, in Property order.
        // Each NULL is checked first, because getLong and getInt would return 0 for it. Example:
        // with offset 3, userId comes from column 4 and updateTimeStamp from column 18.
        DBDevice entity = new DBDevice(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ssid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // connectKey
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // channel
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // module
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // bindAblity
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // bindAblityName
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // bindType
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // accountCarId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // bindTime
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // localData
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // createTimeStamp
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // updateTimeStamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDevice entity, int offset) {
        // Overwrites every field of an existing entity with this row's values, setting a field to
        // null where the column is NULL. No earlier value of the entity survives.
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSsid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setConnectKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChannel(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setModule(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setBindAblity(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setBindAblityName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBindType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setAccountCarId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setBindTime(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setLocalData(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setCreateTimeStamp(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that entities of this type may be updated in place, so its inherited
        // update and refresh paths are allowed.
        return true;
    }
    
}
