/*
 * Maps DBDeviceInfo entities to rows of the SQLite table deviceInfo through greenDAO's
 * AbstractDao, with one row per BSSID text key. The Properties ordinals, the column order in
 * createTable, the bind indexes in bindValues and the cursor offsets in both readEntity methods
 * all describe the same 21 columns in the same order, so adding or moving a column means changing
 * all four together. AbstractDao calls bindValues when it writes an entity, and readKey or
 * readEntity when it turns query rows back into entities. createTable and dropTable are static, so
 * they need only an open database and no DAO instance.
 */
package com.mibetro.dashcam.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.dashcam.model.DBDeviceInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "deviceInfo".
 */
public class DBDeviceInfoDao extends AbstractDao<DBDeviceInfo, String> {

    /**
     * Table name exposed for callers; createTable and dropTable repeat it as a quoted literal, so
     * renaming the table means changing all three places.
     */
    public static final String TABLENAME = "deviceInfo";

    /**
     * Properties of entity DBDeviceInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes the column ordinal, the Java type, the entity property name, a
         * primary-key flag and the SQL column name. Only Bssid is flagged as the key, which
         * matches BSSID TEXT PRIMARY KEY in createTable, so a BSSID string rather than a numeric
         * row id identifies each row.
         */
        public final static Property Bssid = new Property(0, String.class, "bssid", true, "BSSID");
        /**
         * Long rather than long so that a missing value can stay null; bindValues writes null as
         * SQL NULL and readEntity turns NULL back into null.
         */
        public final static Property Timestamp = new Property(1, Long.class, "Timestamp", false, "TIMESTAMP");
        public final static Property LCDPower = new Property(2, String.class, "LCDPower", false, "LCDPOWER");
        public final static Property GSensor = new Property(3, String.class, "GSensor", false, "GSENSOR");
        public final static Property FWversion = new Property(4, String.class, "FWversion", false, "FWVERSION");
        /**
         * Stored in an INTEGER column like Timestamp and EdogChannel, and read back with getLong.
         */
        public final static Property FWversionDate = new Property(5, Long.class, "FWversionDate", false, "FWVERSION_DATE");
        public final static Property ApkPwrOnWifi = new Property(6, String.class, "ApkPwrOnWifi", false, "APK_PWR_ON_WIFI");
        public final static Property ApkLanguage = new Property(7, String.class, "ApkLanguage", false, "APK_LANGUAGE");
        public final static Property ApkTFStatus = new Property(8, String.class, "ApkTFStatus", false, "APK_TFSTATUS");
        public final static Property ApkEventStorageAvailable = new Property(9, String.class, "ApkEventStorageAvailable", false, "APK_EVENT_STORAGE_AVAILABLE");
        public final static Property ApkNormalStorageAvailable = new Property(10, String.class, "ApkNormalStorageAvailable", false, "APK_NORMAL_STORAGE_AVAILABLE");
        public final static Property ApkLanguageList = new Property(11, String.class, "ApkLanguageList", false, "APK_LANGUAGE_LIST");
        public final static Property ApkGetSpeechSens = new Property(12, String.class, "ApkGetSpeechSens", false, "APK_GET_SPEECH_SENS");
        public final static Property ApkParkMonitor = new Property(13, String.class, "ApkParkMonitor", false, "APK_PARK_MONITOR");
        public final static Property DeviceId = new Property(14, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property Ssid = new Property(15, String.class, "ssid", false, "SSID");
        public final static Property WifiPwd = new Property(16, String.class, "wifiPwd", false, "WIFI_PWD");
        public final static Property Rear4kCameraVersion = new Property(17, String.class, "rear4kCameraVersion", false, "REAR4K_CAMERA_VERSION");
        public final static Property Rear4kCameraChannel = new Property(18, String.class, "rear4kCameraChannel", false, "REAR4K_CAMERA_CHANNEL");
        public final static Property EdogDataVersion = new Property(19, String.class, "edogDataVersion", false, "EDOG_DATA_VERSION");
        public final static Property EdogChannel = new Property(20, Long.class, "edogChannel", false, "EDOG_CHANNEL");

    }

    ;


    /**
     * The DaoConfig gives the base class its table and column setup; no session is attached with
     * this constructor.
     */
    public DBDeviceInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the constructor above, but also passes the session on to the base class.
     */
    public DBDeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so the call does
        // nothing when the table already exists; with false, SQLite reports an error for an
        // existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column types follow the Java types: String fields become TEXT and Long fields become
        // INTEGER. Only BSSID is NOT NULL, so every other column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"deviceInfo\" (" +
                "\"BSSID\" TEXT PRIMARY KEY NOT NULL ," + // 0: bssid
                "\"TIMESTAMP\" INTEGER," + // 1: Timestamp
                "\"LCDPOWER\" TEXT," + // 2: LCDPower
                "\"GSENSOR\" TEXT," + // 3: GSensor
                "\"FWVERSION\" TEXT," + // 4: FWversion
                "\"FWVERSION_DATE\" INTEGER," + // 5: FWversionDate
                "\"APK_PWR_ON_WIFI\" TEXT," + // 6: ApkPwrOnWifi
                "\"APK_LANGUAGE\" TEXT," + // 7: ApkLanguage
                "\"APK_TFSTATUS\" TEXT," + // 8: ApkTFStatus
                "\"APK_EVENT_STORAGE_AVAILABLE\" TEXT," + // 9: ApkEventStorageAvailable
                "\"APK_NORMAL_STORAGE_AVAILABLE\" TEXT," + // 10: ApkNormalStorageAvailable
                "\"APK_LANGUAGE_LIST\" TEXT," + // 11: ApkLanguageList
                "\"APK_GET_SPEECH_SENS\" TEXT," + // 12: ApkGetSpeechSens
                "\"APK_PARK_MONITOR\" TEXT," + // 13: ApkParkMonitor
                "\"DEVICE_ID\" TEXT," + // 14: deviceId
                "\"SSID\" TEXT," + // 15: ssid
                "\"WIFI_PWD\" TEXT," + // 16: wifiPwd
                "\"REAR4K_CAMERA_VERSION\" TEXT," + // 17: rear4kCameraVersion
                "\"REAR4K_CAMERA_CHANNEL\" TEXT," + // 18: rear4kCameraChannel
                "\"EDOG_DATA_VERSION\" TEXT," + // 19: edogDataVersion
                "\"EDOG_CHANNEL\" INTEGER);"); // 20: edogChannel
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail with an
        // SQLException; with true the call does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"deviceInfo\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceInfo entity) {
        // Clearing first is needed because greenDAO reuses the statement across entities. Without
        // it, a field skipped below because it is null would keep the value bound for the previous
        // entity instead of being written as NULL.
        stmt.clearBindings();

        // Bind indexes are 1-based, one more than the Property ordinal: bssid (ordinal 0) goes to
        // parameter 1 and edogChannel (ordinal 20) to parameter 21. A null bssid leaves parameter
        // 1 NULL, which the NOT NULL primary key rejects on insert.
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(1, bssid);
        }

        // The Long is unboxed only after the null check, so a null Timestamp is written as NULL
        // instead of throwing a NullPointerException.
        Long Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindLong(2, Timestamp);
        }

        String LCDPower = entity.getLCDPower();
        if (LCDPower != null) {
            stmt.bindString(3, LCDPower);
        }

        String GSensor = entity.getGSensor();
        if (GSensor != null) {
            stmt.bindString(4, GSensor);
        }

        String FWversion = entity.getFWversion();
        if (FWversion != null) {
            stmt.bindString(5, FWversion);
        }

        Long FWversionDate = entity.getFWversionDate();
        if (FWversionDate != null) {
            stmt.bindLong(6, FWversionDate);
        }

        String ApkPwrOnWifi = entity.getApkPwrOnWifi();
        if (ApkPwrOnWifi != null) {
            stmt.bindString(7, ApkPwrOnWifi);
        }

        String ApkLanguage = entity.getApkLanguage();
        if (ApkLanguage != null) {
            stmt.bindString(8, ApkLanguage);
        }

        String ApkTFStatus = entity.getApkTFStatus();
        if (ApkTFStatus != null) {
            stmt.bindString(9, ApkTFStatus);
        }

        String ApkEventStorageAvailable = entity.getApkEventStorageAvailable();
        if (ApkEventStorageAvailable != null) {
            stmt.bindString(10, ApkEventStorageAvailable);
        }

        String ApkNormalStorageAvailable = entity.getApkNormalStorageAvailable();
        if (ApkNormalStorageAvailable != null) {
            stmt.bindString(11, ApkNormalStorageAvailable);
        }

        String ApkLanguageList = entity.getApkLanguageList();
        if (ApkLanguageList != null) {
            stmt.bindString(12, ApkLanguageList);
        }

        String ApkGetSpeechSens = entity.getApkGetSpeechSens();
        if (ApkGetSpeechSens != null) {
            stmt.bindString(13, ApkGetSpeechSens);
        }

        String ApkParkMonitor = entity.getApkParkMonitor();
        if (ApkParkMonitor != null) {
            stmt.bindString(14, ApkParkMonitor);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(15, deviceId);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(16, ssid);
        }

        String wifiPwd = entity.getWifiPwd();
        if (wifiPwd != null) {
            stmt.bindString(17, wifiPwd);
        }

        String rear4kCameraVersion = entity.getRear4kCameraVersion();
        if (rear4kCameraVersion != null) {
            stmt.bindString(18, rear4kCameraVersion);
        }

        String rear4kCameraChannel = entity.getRear4kCameraChannel();
        if (rear4kCameraChannel != null) {
            stmt.bindString(19, rear4kCameraChannel);
        }

        String edogDataVersion = entity.getEdogDataVersion();
        if (edogDataVersion != null) {
            stmt.bindString(20, edogDataVersion);
        }

        Long edogChannel = entity.getEdogChannel();
        if (edogChannel != null) {
            stmt.bindLong(21, edogChannel);
        }

    }

    /**
     * The key is the BSSID, which the base class uses to find the row for update and delete by
     * entity. A null entity gives a null key instead of throwing.
     */
    @Override
    public String getKey(DBDeviceInfo entity) {
        if (entity != null) {
            return entity.getBssid();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is read at offset +
        // 0. For example, with offset 5 it reads column 5. A NULL cell gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DBDeviceInfo readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 20 in ordinal order and passes them positionally
        // to the constructor. A NULL cell becomes null, and INTEGER cells come back as Long
        // through getLong. The argument order must match the constructor's parameter order. Most
        // arguments are String, so the compiler would not catch two of them being swapped.
        DBDeviceInfo entity = new DBDeviceInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // bssid
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // Timestamp
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // LCDPower
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // GSensor
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // FWversion
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // FWversionDate
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ApkPwrOnWifi
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ApkLanguage
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ApkTFStatus
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ApkEventStorageAvailable
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ApkNormalStorageAvailable
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ApkLanguageList
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // ApkGetSpeechSens
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ApkParkMonitor
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // deviceId
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // ssid
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // wifiPwd
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // rear4kCameraVersion
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // rear4kCameraChannel
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // edogDataVersion
                cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20) // edogChannel
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DBDeviceInfo entity, int offset) {
        // Refreshes an existing instance in place instead of creating one, reading the same 21
        // columns at the same offsets as the method above. Every field is overwritten, and a NULL
        // cell sets the field to null.
        entity.setBssid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTimestamp(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLCDPower(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGSensor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFWversion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFWversionDate(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setApkPwrOnWifi(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setApkLanguage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setApkTFStatus(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setApkEventStorageAvailable(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setApkNormalStorageAvailable(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setApkLanguageList(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setApkGetSpeechSens(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setApkParkMonitor(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDeviceId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSsid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setWifiPwd(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRear4kCameraVersion(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRear4kCameraChannel(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setEdogDataVersion(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setEdogChannel(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(DBDeviceInfo entity, long rowId) {
        // The key is the BSSID string, so the SQLite rowId from the insert is ignored and the
        // entity needs no change after insert.
        return entity.getBssid();
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks these entities as changeable, so the base class may refresh
        // existing instances in place through the readEntity overload above.
        return true;
    }

}
