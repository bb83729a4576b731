/*
 * Maps DBDevice entities to and from the SQLite table "device" through greenDAO's AbstractDao,
 * keyed by the text DEVICE_ID rather than a numeric row id. createTable and dropTable issue the
 * schema statements. bindValues writes an entity into an insert or update statement, and the two
 * readEntity methods build or refill one from a cursor row. All of these, and the Properties
 * table, depend on one order of 25 columns: Properties ordinal n is cursor column offset+n and
 * statement index n+1. A column that is added or moved must therefore change in every place
 * together.
 */
package com.mibetro.dashcam.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.dashcam.model.DBDevice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DBDeviceDao extends AbstractDao<DBDevice, String> {

    /**
     * createTable and dropTable write the quoted name "device" directly instead of using this
     * constant, so a rename must change all three.
     */
    public static final String TABLENAME = "device";

    public DBDeviceDao(DaoConfig config) {
        super(config);
    }

    public DBDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement does nothing when the table already exists; with false,
     * SQLite fails if it exists. Boolean fields are stored as INTEGER columns, and DEVICE_ID is
     * the only key, a TEXT PRIMARY KEY NOT NULL.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The trailing numbers are 0-based column positions, the same indices used by Properties
        // and by readEntity offsets.
        db.execSQL("CREATE TABLE " + constraint + "\"device\" (" + //
                "\"USER_ID\" INTEGER," + // 0: userId
                "\"TYPE\" INTEGER," + // 1: type
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 2: deviceId
                "\"NICK_NAME\" TEXT," + // 3: nickName
                "\"SSID\" TEXT," + // 4: ssid
                "\"CONNECT_KEY\" TEXT," + // 5: connectKey
                "\"CHANNEL\" INTEGER," + // 6: channel
                "\"MODULE\" INTEGER," + // 7: module
                "\"BIND_ABLITY\" INTEGER," + // 8: bindAblity
                "\"BIND_ABLITY_NAME\" TEXT," + // 9: bindAblityName
                "\"BIND_TYPE\" INTEGER," + // 10: bindType
                "\"ACCOUNT_CAR_ID\" INTEGER," + // 11: accountCarId
                "\"BIND_TIME\" INTEGER," + // 12: bindTime
                "\"LOCAL_DATA\" INTEGER," + // 13: localData
                "\"CREATE_TIME_STAMP\" INTEGER," + // 14: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER," + // 15: updateTimeStamp
                "\"BT_MAC\" TEXT," + // 16: btMac
                "\"WIFI_MAC\" TEXT," + // 17: wifiMac
                "\"BT_AES_KEY\" TEXT," + // 18: btAesKey
                "\"WIFI_PUBLIC_KEY\" TEXT," + // 19: wifiPublicKey
                "\"DEVICE_STATUS\" INTEGER," + // 20: deviceStatus
                "\"SIM_PLUGIN_ACTIVE_STATUS\" INTEGER," + // 21: simPluginActiveStatus
                "\"PLUGIN_DEVICE_ID\" TEXT," + // 22: pluginDeviceId
                "\"GEOFENCE_ACTIVE_STATUS\" INTEGER," + // 23: geofenceActiveStatus
                "\"CHANNEL4_G\" INTEGER);"); // 24: channel4G；4GChannel

    }

    /**
     * With ifExists false, dropping a table that is absent raises an SQLite error; with true it is
     * a no-op.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"device\"";
        db.execSQL(sql);
    }

    /**
     * Bind indices are 1-based, so the column at position n binds at n+1; deviceId, position 2,
     * binds at index 3. A field that is null is left unbound, which stores SQL NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDevice entity) {
        // Clearing first matters because the statement may be reused. Without it, a null field in
        // this entity would keep the value bound for the previous entity.
        stmt.clearBindings();

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(1, userId);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        // deviceId must be set. Left unbound it becomes NULL, which the NOT NULL primary key
        // rejects, so the insert fails.
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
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

        // The Boolean is stored as 1 or 0. readEntity turns any nonzero value back into true.
        Boolean localData = entity.getLocalData();
        if (localData != null) {
            stmt.bindLong(14, localData ? 1L : 0L);
        }

        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(15, createTimeStamp);
        }

        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            stmt.bindLong(16, updateTimeStamp);
        }

        String btMac = entity.getBtMac();
        if (btMac != null) {
            stmt.bindString(17, btMac);
        }

        String wifiMac = entity.getWifiMac();
        if (wifiMac != null) {
            stmt.bindString(18, wifiMac);
        }

        String btAesKey = entity.getBtAesKey();
        if (btAesKey != null) {
            stmt.bindString(19, btAesKey);
        }

        String wifiPublicKey = entity.getWifiPublicKey();
        if (wifiPublicKey != null) {
            stmt.bindString(20, wifiPublicKey);
        }

        Integer deviceStatus = entity.getDeviceStatus();
        if (deviceStatus != null) {
            stmt.bindLong(21, deviceStatus);
        }

        Integer simPluginActiveStatus = entity.getSimPluginActiveStatus();
        if (simPluginActiveStatus != null) {
            stmt.bindLong(22, simPluginActiveStatus);
        }

        String pluginDeviceId = entity.getPluginDeviceId();
        if (pluginDeviceId != null) {
            stmt.bindString(23, pluginDeviceId);
        }

        Integer geofenceActiveStatus = entity.getGeofenceActiveStatus();
        if (geofenceActiveStatus != null) {
            stmt.bindLong(24, geofenceActiveStatus);
        }

        // channel4G is the last column (position 24), so it binds at index 25, the highest index
        // in the statement.
        Long channel4G = entity.getChannel4G();
        if (channel4G != null) {
            stmt.bindLong(25, channel4G);
        }
    }

    /**
     * The key is the entity's own device id string, so the SQLite rowId passed in is not used.
     */
    @Override
    protected String updateKeyAfterInsert(DBDevice entity, long rowId) {
        return entity.getDeviceId();
    }

    /**
     * A null entity yields a null key instead of throwing.
     */
    @Override
    public String getKey(DBDevice entity) {
        if (entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /**
     * offset is where this entity's columns start in the cursor row, and column n is read at
     * offset+n. With offset 3, for example, deviceId comes from cursor column 5. Each isNull check
     * keeps a NULL column as null instead of letting the getter return a number.
     */
    @Override
    public DBDevice readEntity(Cursor cursor, int offset) {
        // Arguments are positional, so their order here, which is column order, must match the
        // constructor's parameter order. Otherwise values go to the wrong fields.
        DBDevice entity = new DBDevice( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceId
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
                cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // updateTimeStamp
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // btMac
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // wifiMac
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // btAesKey
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // wifiPublicKey
                cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // deviceStatus
                cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // simPluginActiveStatus
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // pluginDeviceId
                cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // geofenceActiveStatus
                cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24) // channel4G；4GChannel
        );
        // A new instance is returned for each call. The overload below fills an existing one
        // instead.
        return entity;
    }

    /**
     * Fills an existing instance in place from the same column layout. Every field is assigned, so
     * a NULL column sets the field to null and does not keep its previous value.
     */
    @Override
    public void readEntity(Cursor cursor, DBDevice entity, int offset) {
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDeviceId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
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
        // getShort(...) != 0 reverses the 1 or 0 stored by bindValues, so any nonzero stored value
        // reads as true.
        entity.setLocalData(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setCreateTimeStamp(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setBtMac(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setWifiMac(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setBtAesKey(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setWifiPublicKey(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDeviceStatus(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setSimPluginActiveStatus(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setPluginDeviceId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setGeofenceActiveStatus(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setChannel4G(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
    }

    /**
     * Only column offset+2 is read here, the DEVICE_ID primary key. This has to stay aligned with
     * the DeviceId property's ordinal 2.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
    }

    /**
     * Reports to AbstractDao that entities of this type are updateable; the three-argument
     * readEntity is what refills one in place.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Each Property records its ordinal, Java type, field name, primary-key flag and column name.
     * Ordinals follow the createTable column positions, and the column names must match the DDL
     * spelling exactly for queries built from these properties to work.
     */
    public static class Properties {
        public final static Property UserId = new Property(0, Long.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        /**
         * This is the only property with the primary-key flag set, matching DEVICE_ID TEXT PRIMARY
         * KEY in createTable.
         */
        public final static Property DeviceId = new Property(2, String.class, "deviceId", true, "DEVICE_ID");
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
         * The Java type is Boolean, but the column is INTEGER; bindValues and readEntity convert
         * between the two with 1 or 0.
         */
        public final static Property LocalData = new Property(13, Boolean.class, "localData", false, "LOCAL_DATA");
        public final static Property CreateTimeStamp = new Property(14, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(15, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
        public final static Property BtMac = new Property(16, String.class, "btMac", false, "BT_MAC");
        public final static Property WifiMac = new Property(17, String.class, "wifiMac", false, "WIFI_MAC");
        public final static Property BtAesKey = new Property(18, String.class, "btAesKey", false, "BT_AES_KEY");
        public final static Property WifiPublicKey = new Property(19, String.class, "wifiPublicKey", false, "WIFI_PUBLIC_KEY");
        public final static Property DeviceStatus = new Property(20, Integer.class, "deviceStatus", false, "DEVICE_STATUS");
        public final static Property SimPluginActiveStatus = new Property(21, Integer.class, "simPluginActiveStatus", false, "SIM_PLUGIN_ACTIVE_STATUS");
        public final static Property PluginDeviceId = new Property(22, String.class, "pluginDeviceId", false, "PLUGIN_DEVICE_ID");
        public final static Property GeofenceActiveStatus = new Property(23, Integer.class, "geofenceActiveStatus", false, "GEOFENCE_ACTIVE_STATUS");
        /**
         * The column name is CHANNEL4_G, underscore included, the same spelling as in createTable;
         * any change must be made in both places.
         */
        public final static Property Channel4G = new Property(24, Long.class, "channel4G", false, "CHANNEL4_G");
    }
}
