/*
 * Maps DBDevice to the SQLite table "device" for greenDAO: twenty columns, with the text DEVICE_ID
 * as primary key and every other column nullable. Each Property ordinal is the column's position,
 * so bindValues writes ordinal n at parameter n + 1 and the readers take it from cursor column
 * offset + n. The CREATE statement, Properties, bindValues and both readEntity methods must
 * therefore keep the same order. Null fields are stored as SQL NULL and read back as null, and the
 * key is the device id string, not the SQLite row id.
 */
package com.mibetro.powerstation.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.powerstation.model.DBDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "device".
*/
public class DBDeviceDao extends AbstractDao<DBDevice, String> {

    /**
     * Must match the quoted table name used by createTable and dropTable.
     */
    public static final String TABLENAME = "device";

    /**
     * Properties of entity DBDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary key flag and column name;
         * QueryBuilder conditions on UserId target USER_ID.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        /**
         * The only property flagged as primary key.
         */
        public final static Property DeviceId = new Property(2, String.class, "deviceId", true, "DEVICE_ID");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property Ssid = new Property(4, String.class, "ssid", false, "SSID");
        public final static Property BtMac = new Property(5, String.class, "btMac", false, "BT_MAC");
        public final static Property BtAesKey = new Property(6, String.class, "btAesKey", false, "BT_AES_KEY");
        public final static Property ConnectKey = new Property(7, String.class, "connectKey", false, "CONNECT_KEY");
        /**
         * Channel, AccountCarId, BindTime and both time stamps are Long, bound with bindLong and
         * read with getLong.
         */
        public final static Property Channel = new Property(8, Long.class, "channel", false, "CHANNEL");
        public final static Property Module = new Property(9, Integer.class, "module", false, "MODULE");
        public final static Property BindAblity = new Property(10, Integer.class, "bindAblity", false, "BIND_ABLITY");
        public final static Property BindAblityName = new Property(11, String.class, "bindAblityName", false, "BIND_ABLITY_NAME");
        public final static Property BindType = new Property(12, Integer.class, "bindType", false, "BIND_TYPE");
        public final static Property AccountCarId = new Property(13, Long.class, "accountCarId", false, "ACCOUNT_CAR_ID");
        public final static Property BindTime = new Property(14, Long.class, "bindTime", false, "BIND_TIME");
        /**
         * A Boolean property kept in an INTEGER column as 1 or 0.
         */
        public final static Property LocalData = new Property(15, Boolean.class, "localData", false, "LOCAL_DATA");
        public final static Property CreateTimeStamp = new Property(16, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(17, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
        public final static Property WifiMac = new Property(18, String.class, "wifiMac", false, "WIFI_MAC");
        /**
         * Ordinal 19 is the last; a new property would take 20 and need matching changes in
         * createTable, bindValues and both readers.
         */
        public final static Property WifiPublicKey = new Property(19, String.class, "wifiPublicKey", false, "WIFI_PUBLIC_KEY");
    };


    public DBDeviceDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the DaoSession on to AbstractDao along with the config.
     */
    public DBDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, calling this on a database that already has the table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only DEVICE_ID has NOT NULL; Long, Integer and Boolean fields become INTEGER columns and
        // String fields become TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"device\" (" +
                "\"USER_ID\" INTEGER ," + // 0: userId
                "\"TYPE\" INTEGER ," + // 1: type
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 2: deviceId
                "\"NICK_NAME\" TEXT ," + // 3: nickName
                "\"SSID\" TEXT ," + // 4: ssid
                "\"BT_MAC\" TEXT ," + // 5: btMac
                "\"BT_AES_KEY\" TEXT ," + // 6: btAesKey
                "\"CONNECT_KEY\" TEXT ," + // 7: connectKey
                "\"CHANNEL\" INTEGER ," + // 8: channel
                "\"MODULE\" INTEGER ," + // 9: module
                "\"BIND_ABLITY\" INTEGER ," + // 10: bindAblity
                "\"BIND_ABLITY_NAME\" TEXT ," + // 11: bindAblityName
                "\"BIND_TYPE\" INTEGER ," + // 12: bindType
                "\"ACCOUNT_CAR_ID\" INTEGER ," + // 13: accountCarId
                "\"BIND_TIME\" INTEGER ," + // 14: bindTime
                "\"LOCAL_DATA\" INTEGER ," + // 15: localData
                "\"CREATE_TIME_STAMP\" INTEGER ," + // 16: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER ," + // 17: updateTimeStamp
                "\"WIFI_MAC\" TEXT ," + // 18: wifiMac
                "\"WIFI_PUBLIC_KEY\" TEXT);"); // 19: wifiPublicKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists, a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"device\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDevice entity) {
        // The statement is reused for many entities, so without clearing, a null field would keep
        // the previous entity's value instead of becoming NULL. Example: after an entity with a
        // nickname is bound, the next one with a null nickname would store the old name.
        stmt.clearBindings();
 
        Long userId = entity.getUserId();
        if (userId != null) {
            // Parameters are 1-based: property ordinal 0 binds at index 1.
            stmt.bindLong(1, userId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer values widen to long for bindLong.
            stmt.bindLong(2, type);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            // A null deviceId is left unbound, so the row would hold NULL in the NOT NULL key
            // column, and SQLite rejects such an insert.
            stmt.bindString(3, deviceId);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }
 
        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(5, ssid);
        }
 
        String btMac = entity.getBtMac();
        if (btMac != null) {
            stmt.bindString(6, btMac);
        }
 
        String btAesKey = entity.getBtAesKey();
        if (btAesKey != null) {
            stmt.bindString(7, btAesKey);
        }
 
        String connectKey = entity.getConnectKey();
        if (connectKey != null) {
            stmt.bindString(8, connectKey);
        }
 
        Long channel = entity.getChannel();
        if (channel != null) {
            // Index 9 matches ordinal 8.
            stmt.bindLong(9, channel);
        }
 
        Integer module = entity.getModule();
        if (module != null) {
            stmt.bindLong(10, module);
        }
 
        Integer bindAblity = entity.getBindAblity();
        if (bindAblity != null) {
            stmt.bindLong(11, bindAblity);
        }
 
        String bindAblityName = entity.getBindAblityName();
        if (bindAblityName != null) {
            stmt.bindString(12, bindAblityName);
        }
 
        Integer bindType = entity.getBindType();
        if (bindType != null) {
            stmt.bindLong(13, bindType);
        }
 
        Long accountCarId = entity.getAccountCarId();
        if (accountCarId != null) {
            stmt.bindLong(14, accountCarId);
        }
 
        Long bindTime = entity.getBindTime();
        if (bindTime != null) {
            stmt.bindLong(15, bindTime);
        }
 
        Boolean localData = entity.getLocalData();
        if (localData != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(16, localData ? 1L: 0L);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(17, createTimeStamp);
        }
 
        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            stmt.bindLong(18, updateTimeStamp);
        }
 
        String wifiMac = entity.getWifiMac();
        if (wifiMac != null) {
            stmt.bindString(19, wifiMac);
        }
 
        String wifiPublicKey = entity.getWifiPublicKey();
        if (wifiPublicKey != null) {
            // Index 20 matches ordinal 19, the last column.
            stmt.bindString(20, wifiPublicKey);
        }
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDevice entity) {
        // A null entity has no key.
        if(entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected String updateKeyAfterInsert(DBDevice entity, long rowId) {
        // rowId is ignored: the primary key is the text column, so the key is the deviceId already
        // on the entity.
        return entity.getDeviceId();
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is DEVICE_ID, ordinal 2, counted from offset.
        return cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    /** @inheritdoc */
    @Override
    public DBDevice readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so with offset 0 the columns
        // are read from 0 to 19. Each isNull test keeps a NULL as null, since getLong or getInt
        // would return 0 for it. Arguments are passed in column order.
        DBDevice entity = new DBDevice(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ssid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // btMac
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // btAesKey
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // connectKey
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // channel
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // module
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // bindAblity
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // bindAblityName
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // bindType
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // accountCarId
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // bindTime
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // localData
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // createTimeStamp
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // updateTimeStamp
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // wifiMac
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // wifiPublicKey
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDevice entity, int offset) {
        // Overwrites every field of an existing instance, the key included, using the same column
        // layout as the constructor call above.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSsid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBtMac(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBtAesKey(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setConnectKey(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setChannel(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setModule(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setBindAblity(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setBindAblityName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setBindType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setAccountCarId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setBindTime(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        // Any nonzero stored value reads back as true.
        entity.setLocalData(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setCreateTimeStamp(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setWifiMac(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setWifiPublicKey(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
